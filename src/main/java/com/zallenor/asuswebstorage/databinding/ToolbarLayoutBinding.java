/*
 * Plain view binding for a Toolbar root that contains a TextView with R.id.title. bind looks up
 * only that child and throws an exception naming it if it is absent.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.asus.userprivatestorage.R;

public final class ToolbarLayoutBinding {
  private final Toolbar root;

  public final TextView title;

  public final Toolbar toolbar;

  private ToolbarLayoutBinding(Toolbar root, TextView title, Toolbar toolbar) {
    this.root = root;
    this.title = title;
    this.toolbar = toolbar;
  }

  public static ToolbarLayoutBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.title;
      TextView title = (TextView) view.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root doubles as the toolbar field, so root and toolbar refer to the same view.
      Toolbar toolbar = (Toolbar) view;

      return new ToolbarLayoutBinding((Toolbar) view, title, toolbar);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
