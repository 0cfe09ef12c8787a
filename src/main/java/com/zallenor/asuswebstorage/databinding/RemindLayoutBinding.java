/*
 * Plain view binding for a ConstraintLayout root with two guidelines, an image view and two text
 * views. bind looks up each child by ID in a fixed order. It either returns a binding holding all
 * five views or throws an exception naming the first one missing.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.asus.userprivatestorage.R;

public final class RemindLayoutBinding {
  private final ConstraintLayout root;

  public final Guideline guideline10;

  public final Guideline guideline90;

  public final AppCompatImageView icon;

  public final AppCompatTextView text;

  public final AppCompatTextView remindText;

  private RemindLayoutBinding(ConstraintLayout root, Guideline guideline10, Guideline guideline90,
      AppCompatImageView icon, AppCompatTextView text, AppCompatTextView remindText) {
    this.root = root;
    this.guideline10 = guideline10;
    this.guideline90 = guideline90;
    this.icon = icon;
    this.text = text;
    this.remindText = remindText;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static RemindLayoutBinding bind(View view) {
    int id;
    // The lookups run glv10, glv90, iv, tv, then tvRemind, and id is overwritten before each one.
    // A break therefore leaves id at the failing lookup; if only tvRemind is absent, the message
    // names R.id.tvRemind.
    missingId: {
      id = R.id.glv10;
      Guideline guideline10 = (Guideline) view.findViewById(id);
      if (guideline10 == null) {
        break missingId;
      }

      id = R.id.glv90;
      Guideline guideline90 = (Guideline) view.findViewById(id);
      if (guideline90 == null) {
        break missingId;
      }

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

      id = R.id.tvRemind;
      AppCompatTextView remindText = (AppCompatTextView) view.findViewById(id);
      if (remindText == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up. A root that is not a ConstraintLayout fails
      // here with a ClassCastException instead of the missing-ID exception.
      return new RemindLayoutBinding((ConstraintLayout) view, guideline10, guideline90, icon, text,
          remindText);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
