/*
 * Concrete binding for OptimizedBinding. Seven IDs map to slots 1 to 7, the data binding library
 * fills an eight-slot array from the root view, and the private constructor casts each slot into
 * the parent's fields. There are no variables or observed fields, so the dirty flag is the only
 * state, and clearing it in executeBindings is all a rebind does.
 */
package com.zallenor.asuswebstorage.databinding;

import androidx.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;

public class OptimizedBindingImpl extends OptimizedBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.ivOptimized, 1);
    sViewsWithIds.put(R.id.ivOptimizedIcon, 2);
    sViewsWithIds.put(R.id.tvSize, 3);
    sViewsWithIds.put(R.id.tvDiscount, 4);
    sViewsWithIds.put(R.id.rb, 5);
    sViewsWithIds.put(R.id.tvMoney, 6);
    sViewsWithIds.put(R.id.tvPer, 7);
  }

  private long mDirtyFlags = -1L;

  public OptimizedBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private OptimizedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts follow parameter order rather than slot order; for example, radioButton comes from
    // slot 5 (R.id.rb) and sizeText from slot 3 (R.id.tvSize).
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[0]
        , (AppCompatImageView) bindings[1]
        , (AppCompatImageView) bindings[2]
        , (AppCompatRadioButton) bindings[5]
        , (AppCompatTextView) bindings[4]
        , (AppCompatTextView) bindings[6]
        , (AppCompatTextView) bindings[7]
        , (AppCompatTextView) bindings[3]
        );
    // this.root is the ConstraintLayout field taken from slot 0, while the bare root passed to
    // setRootTag is the constructor's View parameter.
    this.root.setTag(null);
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
