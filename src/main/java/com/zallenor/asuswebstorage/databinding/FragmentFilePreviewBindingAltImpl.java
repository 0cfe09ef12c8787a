/*
 * Concrete binding for the file preview layout, with the same ID table and casts as
 * FragmentFilePreviewBindingImpl. Seventeen view IDs map to slots 1 to 17, and the data binding
 * library fills an eighteen-slot array from the root. The private constructor casts each slot into
 * the parent's fields and wraps three included roots in their view-binding classes. With no layout
 * variables, the only state is a dirty flag that invalidateAll sets and executeBindings clears.
 */
package com.zallenor.asuswebstorage.databinding;

import androidx.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.view.ZoomView;
import com.google.android.exoplayer2.ui.PlayerView;

public class FragmentFilePreviewBindingAltImpl extends FragmentFilePreviewBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Included layouts appear here as plain IDs because sIncludes is null, so their roots arrive
    // as ordinary views and the constructor wraps them itself.
    sViewsWithIds.put(R.id.includeToolbar, 1);
    sViewsWithIds.put(R.id.includeUnSupported, 2);
    sViewsWithIds.put(R.id.includeError, 3);
    sViewsWithIds.put(R.id.ivEdit, 4);
    sViewsWithIds.put(R.id.ivBottomBar, 5);
    sViewsWithIds.put(R.id.ivShare, 6);
    sViewsWithIds.put(R.id.ivDownload, 7);
    sViewsWithIds.put(R.id.ivDelete, 8);
    sViewsWithIds.put(R.id.glv10, 9);
    sViewsWithIds.put(R.id.glv90, 10);
    sViewsWithIds.put(R.id.ivPreviewImage, 11);
    sViewsWithIds.put(R.id.pdf, 12);
    sViewsWithIds.put(R.id.pvMedia, 13);
    sViewsWithIds.put(R.id.tvText, 14);
    sViewsWithIds.put(R.id.wvOffice, 15);
    sViewsWithIds.put(R.id.ivLast, 16);
    sViewsWithIds.put(R.id.tvNext, 17);
  }

  private long mDirtyFlags = -1L;

  public FragmentFilePreviewBindingAltImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }

  private FragmentFilePreviewBindingAltImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the parent constructor's order, not slot order: remindLayout comes from
    // slot 3 (R.id.includeError), toolbarLayout from slot 1, errorLayout from slot 2
    // (R.id.includeUnSupported), and rootLayout from slot 0, the layout root.
    super(bindingComponent, root, 0
        , (Guideline) bindings[9]
        , (Guideline) bindings[10]
        , (bindings[3] != null) ? RemindLayoutBinding.bind((View) bindings[3]) : null
        , (bindings[1] != null) ? ToolbarLayoutBinding.bind((View) bindings[1]) : null
        , (bindings[2] != null) ? ImageTextLayoutBinding.bind((View) bindings[2]) : null
        , (AppCompatImageView) bindings[5]
        , (AppCompatImageView) bindings[8]
        , (AppCompatImageView) bindings[7]
        , (AppCompatImageView) bindings[4]
        , (AppCompatImageView) bindings[16]
        , (ZoomView) bindings[11]
        , (AppCompatImageView) bindings[6]
        , (ConstraintLayout) bindings[0]
        , (WebView) bindings[12]
        , (PlayerView) bindings[13]
        , (AppCompatImageView) bindings[17]
        , (AppCompatTextView) bindings[14]
        , (WebView) bindings[15]
        );
    // rootLayout is the parent's field, already assigned by super. Clearing its tag removes the
    // tag the library read while mapping, and setRootTag then ties this binding to the root view.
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
