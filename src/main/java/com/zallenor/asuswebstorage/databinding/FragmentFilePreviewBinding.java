/*
 * Base binding for the file preview layout, holding fifteen view references plus three
 * view-binding objects for included sub-layouts. Subclasses pass all eighteen in one constructor
 * call, and nothing else is stored here. The static inflate methods build a binding by inflating
 * R.layout.fragment_file_preview through ViewDataBinding, with no parent and without attaching.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.view.ZoomView;
import com.google.android.exoplayer2.ui.PlayerView;

public abstract class FragmentFilePreviewBinding extends ViewDataBinding {
  public final Guideline guideline10;

  public final Guideline guideline90;

  /**
   * This field and the next two may be null, because the subclasses build them only when the
   * matching included view exists in the inflated tree. When the view is found, their bind methods
   * throw if a required child is missing.
   */
  public final RemindLayoutBinding remindLayout;

  public final ToolbarLayoutBinding toolbarLayout;

  public final ImageTextLayoutBinding errorLayout;

  public final AppCompatImageView bottomBar;

  public final AppCompatImageView deleteButton;

  public final AppCompatImageView downloadButton;

  public final AppCompatImageView editButton;

  public final AppCompatImageView lastButton;

  public final ZoomView previewImage;

  public final AppCompatImageView shareButton;

  public final ConstraintLayout rootLayout;

  public final WebView pdfWebView;

  public final PlayerView mediaPlayer;

  public final AppCompatImageView nextButton;

  public final AppCompatTextView textView;

  public final WebView officeWebView;

  protected FragmentFilePreviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline10, Guideline guideline90, RemindLayoutBinding remindLayout,
      ToolbarLayoutBinding toolbarLayout, ImageTextLayoutBinding errorLayout,
      AppCompatImageView bottomBar, AppCompatImageView deleteButton,
      AppCompatImageView downloadButton, AppCompatImageView editButton,
      AppCompatImageView lastButton, ZoomView previewImage, AppCompatImageView shareButton,
      ConstraintLayout rootLayout, WebView pdfWebView, PlayerView mediaPlayer,
      AppCompatImageView nextButton, AppCompatTextView textView, WebView officeWebView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline10 = guideline10;
    this.guideline90 = guideline90;
    this.remindLayout = remindLayout;
    this.toolbarLayout = toolbarLayout;
    this.errorLayout = errorLayout;
    this.bottomBar = bottomBar;
    this.deleteButton = deleteButton;
    this.downloadButton = downloadButton;
    this.editButton = editButton;
    this.lastButton = lastButton;
    this.previewImage = previewImage;
    this.shareButton = shareButton;
    this.rootLayout = rootLayout;
    this.pdfWebView = pdfWebView;
    this.mediaPlayer = mediaPlayer;
    this.nextButton = nextButton;
    this.textView = textView;
    this.officeWebView = officeWebView;
  }

  /**
   * Uses the default binding component from DataBindingUtil. The result is attached to nothing, so
   * the caller must add its root view to a container.
   */
  public static FragmentFilePreviewBinding inflate(LayoutInflater inflater) {
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFilePreviewBinding inflateWithComponent(LayoutInflater inflater,
      Object component) {
    // With a null parent and attachToParent false, LayoutInflater has no container to resolve the
    // XML root's layout parameters against. FragmentFilePreviewBindingImpl and
    // FragmentFilePreviewBindingAltImpl both extend this class with the same view mapping.
    return ViewDataBinding.<FragmentFilePreviewBinding>inflateInternal(inflater, R.layout.fragment_file_preview, null, false, component);
  }
}
