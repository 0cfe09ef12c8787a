/*
 * Builds the upload settings binding from a 29-slot array filled by mapBindings: slot 0 is the
 * root ScrollView, slot 1 the ConstraintLayout inside it, and slots 2 to 28 the views listed in
 * sViewsWithIds. The private constructor casts each slot into the base constructor, turning slot 2
 * into a nested ToolbarLayoutBinding, then keeps the two root containers privately. With no
 * variables or observables, the rebind cycle only sets and clears one dirty bit under this
 * object's lock.
 */
package com.zallenor.asuswebstorage.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;

public class ActivitySettingUploadBindingImpl extends ActivitySettingUploadBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Numbering starts at 2 because slots 0 and 1 hold the two root containers, which have no
        // entry here and are picked up by mapBindings from their tags.
        sViewsWithIds.put(R.id.includeToolbar, 2);
        sViewsWithIds.put(R.id.clView, 3);
        sViewsWithIds.put(R.id.tvBackUpInfo, 4);
        sViewsWithIds.put(R.id.rg, 5);
        sViewsWithIds.put(R.id.linAll, 6);
        sViewsWithIds.put(R.id.rbBackUpAll, 7);
        sViewsWithIds.put(R.id.viewBackUpAll, 8);
        sViewsWithIds.put(R.id.linNew, 9);
        sViewsWithIds.put(R.id.rbBackUpNew, 10);
        sViewsWithIds.put(R.id.viewBackUp, 11);
        sViewsWithIds.put(R.id.clVideo, 12);
        sViewsWithIds.put(R.id.tvVideo, 13);
        sViewsWithIds.put(R.id.swVideo, 14);
        sViewsWithIds.put(R.id.viewVideo, 15);
        sViewsWithIds.put(R.id.tvRemind, 16);
        sViewsWithIds.put(R.id.tvBackUpMode, 17);
        sViewsWithIds.put(R.id.clWifi, 18);
        sViewsWithIds.put(R.id.tvWifi, 19);
        sViewsWithIds.put(R.id.swWifi, 20);
        sViewsWithIds.put(R.id.viewWifi, 21);
        sViewsWithIds.put(R.id.clTime, 22);
        sViewsWithIds.put(R.id.tvTime, 23);
        sViewsWithIds.put(R.id.tvTimeSelect, 24);
        sViewsWithIds.put(R.id.viewTime, 25);
        sViewsWithIds.put(R.id.btnOpen, 26);
        sViewsWithIds.put(R.id.btnClose, 27);
        sViewsWithIds.put(R.id.viewClose, 28);
    }
    // views
    @NonNull
    private final ScrollView rootScroll;
    @NonNull
    private final ConstraintLayout rootLayout;

    public ActivitySettingUploadBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 29 slots are the 27 IDs at slots 2 to 28 plus the two root containers.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private ActivitySettingUploadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the base parameter order, so for example slot 27 (btnClose) becomes
        // closeButton and slot 26 (btnOpen) becomes openButton, while slot 2 is wrapped by
        // ToolbarLayoutBinding.bind, or passed as null when the included toolbar view was not
        // found.
        super(bindingComponent, root, 0
            , (AppCompatButton) bindings[27]
            , (AppCompatButton) bindings[26]
            , (ConstraintLayout) bindings[22]
            , (ConstraintLayout) bindings[12]
            , (ConstraintLayout) bindings[3]
            , (ConstraintLayout) bindings[18]
            , bindings[2] != null ? ToolbarLayoutBinding.bind((View) bindings[2]) : null
            , (LinearLayout) bindings[6]
            , (LinearLayout) bindings[9]
            , (RadioButton) bindings[7]
            , (RadioButton) bindings[10]
            , (LinearLayout) bindings[5]
            , (SwitchCompat) bindings[14]
            , (SwitchCompat) bindings[20]
            , (AppCompatTextView) bindings[4]
            , (AppCompatTextView) bindings[17]
            , (AppCompatTextView) bindings[16]
            , (AppCompatTextView) bindings[23]
            , (AppCompatTextView) bindings[24]
            , (AppCompatTextView) bindings[13]
            , (AppCompatTextView) bindings[19]
            , (View) bindings[11]
            , (View) bindings[8]
            , (View) bindings[28]
            , (View) bindings[25]
            , (View) bindings[15]
            , (View) bindings[21]
            );
        // Both root containers have their tags cleared after mapping; slot 1 is not exposed
        // through any public field and is only kept here.
        this.rootScroll = (ScrollView) bindings[0];
        this.rootScroll.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[1];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x1 and schedules the first pass.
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
            // Clearing the flag is the whole pass, since no expression reads data;
            // hasPendingBindings returns false until invalidateAll runs again.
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
