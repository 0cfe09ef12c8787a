/*
 * Concrete binding with one mapped view. R.id.ivPdf goes to slot 1 of a two-slot array that the
 * data binding library fills from the root view, and slot 0 is kept privately as the root
 * ConstraintLayout. The layout has no variables, so the only state is a dirty flag that
 * invalidateAll sets and executeBindings clears.
 */
package com.zallenor.asuswebstorage.databinding;

import androidx.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.view.ZoomView;

public class PdfBindingImpl extends PdfBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.ivPdf, 1);
  }

  private final ConstraintLayout rootLayout;

  private long mDirtyFlags = -1L;

  public PdfBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Two slots are enough: index 0 for the root and index 1 for the one mapped ID. A second
    // mapped view would need the size raised to 3.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private PdfBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ZoomView) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // requestRebind runs after the lock is released, so scheduling the rebind never happens while
    // holding this binding's monitor.
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered.
    return false;
  }
}
