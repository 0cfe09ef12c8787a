/*
 * Declares the view references for OptimizedBindingImpl's layout: a public ConstraintLayout root
 * field, two image views, a radio button and four text views. OptimizedBindingImpl fills them from
 * the array the data binding library builds from the inflated tree.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class OptimizedBinding extends ViewDataBinding {
  /**
   * A field of this class, separate from ViewDataBinding.getRoot(); OptimizedBindingImpl fills it
   * from slot 0 of the mapped array.
   */
  public final ConstraintLayout root;

  public final AppCompatImageView optimizedImage;

  public final AppCompatImageView optimizedIcon;

  public final AppCompatRadioButton radioButton;

  public final AppCompatTextView discountText;

  public final AppCompatTextView moneyText;

  public final AppCompatTextView perText;

  public final AppCompatTextView sizeText;

  protected OptimizedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root, AppCompatImageView optimizedImage, AppCompatImageView optimizedIcon,
      AppCompatRadioButton radioButton, AppCompatTextView discountText,
      AppCompatTextView moneyText, AppCompatTextView perText, AppCompatTextView sizeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.optimizedImage = optimizedImage;
    this.optimizedIcon = optimizedIcon;
    this.radioButton = radioButton;
    this.discountText = discountText;
    this.moneyText = moneyText;
    this.perText = perText;
    this.sizeText = sizeText;
  }
}
