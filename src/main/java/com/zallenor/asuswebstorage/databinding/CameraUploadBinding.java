/*
 * Declares the seven typed view references that CameraUploadBindingImpl fills by casting entries
 * of the array the data binding library builds from the inflated view tree. The fields are public
 * and final, so callers read views directly, and each reference is fixed once construction ends.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class CameraUploadBinding extends ViewDataBinding {
  public final AppCompatImageView remindIcon;

  public final ProgressBar progressBar;

  public final AppCompatTextView cameraUploadLabel;

  public final AppCompatTextView descriptionText;

  public final AppCompatTextView titleText;

  public final AppCompatTextView uploadingText;

  public final View marginView;

  /**
   * Hands the component, root and local field count to ViewDataBinding first; the views must
   * arrive in exactly this parameter order.
   */
  protected CameraUploadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView remindIcon, ProgressBar progressBar, AppCompatTextView cameraUploadLabel,
      AppCompatTextView descriptionText, AppCompatTextView titleText,
      AppCompatTextView uploadingText, View marginView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.remindIcon = remindIcon;
    this.progressBar = progressBar;
    this.cameraUploadLabel = cameraUploadLabel;
    this.descriptionText = descriptionText;
    this.titleText = titleText;
    this.uploadingText = uploadingText;
    this.marginView = marginView;
  }
}
