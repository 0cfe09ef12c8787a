/*
 * Plain view binding, not a ViewDataBinding, for a ConstraintLayout root holding an image view
 * with R.id.iv and a text view with R.id.tv. bind looks up both views under the given root and
 * throws if either is absent.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.asus.userprivatestorage.R;

public final class ImageTextLayoutBinding {
  private final ConstraintLayout root;

  public final AppCompatImageView icon;

  public final AppCompatTextView text;

  private ImageTextLayoutBinding(ConstraintLayout root, AppCompatImageView icon,
      AppCompatTextView text) {
    this.root = root;
    this.icon = icon;
    this.text = text;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static ImageTextLayoutBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.iv;
      AppCompatImageView icon = (AppCompatImageView) view.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tv;
      AppCompatTextView text = (AppCompatTextView) view.findViewById(id);
      if (text == null) {
        break missingId;
      }

      return new ImageTextLayoutBinding((ConstraintLayout) view, icon, text);
    }
    // id still holds the lookup that failed, so the message names the first missing view; for
    // example, it names R.id.tv when the image view was found but the text view was not.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
