/*
 * Builds the theme screen binding: mapBindings fills a 12-slot array with the root
 * ConstraintLayout at slot 0 and the eleven IDs in sViewsWithIds at slots 1 to 11, and the private
 * constructor casts them into the base class. Slot 1 is wrapped by ToolbarLayoutBinding.bind to
 * give the nested toolbar binding. The layout declares no variables, so the rebind cycle only sets
 * and clears mDirtyFlags under this object's lock.
 */
package com.zallenor.asuswebstorage.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;

public class ActivityThemeBindingImpl extends ActivityThemeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each choice takes three consecutive slots in row, radio, view order: default at 3 to 5,
        // light at 6 to 8, dark at 9 to 11.
        sViewsWithIds.put(R.id.includeToolbar, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.linDefault, 3);
        sViewsWithIds.put(R.id.rbDefault, 4);
        sViewsWithIds.put(R.id.viewDefault, 5);
        sViewsWithIds.put(R.id.linLight, 6);
        sViewsWithIds.put(R.id.rbLight, 7);
        sViewsWithIds.put(R.id.viewLight, 8);
        sViewsWithIds.put(R.id.linDark, 9);
        sViewsWithIds.put(R.id.rbDark, 10);
        sViewsWithIds.put(R.id.viewDark, 11);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public ActivityThemeBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityThemeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base order dark, default, light, so for the radio buttons slot 10
        // (rbDark) becomes darkRadio, slot 4 becomes defaultRadio and slot 7 becomes lightRadio.
        super(bindingComponent, root, 0
            , bindings[1] != null ? ToolbarLayoutBinding.bind((View) bindings[1]) : null
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[6]
            , (RadioButton) bindings[10]
            , (RadioButton) bindings[4]
            , (RadioButton) bindings[7]
            , (TextView) bindings[2]
            , (View) bindings[11]
            , (View) bindings[5]
            , (View) bindings[8]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag read during mapping; setRootTag then stores this binding on the root for
        // lookup through DataBindingUtil.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Forces a first rebind. Since only flag 0x1 is ever set, any call to invalidateAll leaves one
        // pending pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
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
    protected void executeBindings() {
        synchronized(this) {
            // No bound expressions exist, so resetting the flags completes the pass and
            // hasPendingBindings turns false.
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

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
