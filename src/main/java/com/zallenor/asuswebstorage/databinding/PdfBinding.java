/*
 * Holds the single ZoomView reference that PdfBindingImpl casts from the mapped view array.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.zallenor.asuswebstorage.view.ZoomView;

public abstract class PdfBinding extends ViewDataBinding {
  public final ZoomView pdfView;

  protected PdfBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ZoomView pdfView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pdfView = pdfView;
  }
}
