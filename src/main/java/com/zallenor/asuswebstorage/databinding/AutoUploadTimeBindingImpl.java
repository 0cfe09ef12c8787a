/*
 * Builds the auto upload interval binding: mapBindings gathers the root LinearLayout into slot 0
 * and the radio group and five interval buttons into slots 1 to 6, and the private constructor
 * casts them into the base class. The only state is mDirtyFlags, set by invalidateAll and cleared
 * by executeBindings under this object's lock, since the layout binds no data.
 */
package com.zallenor.asuswebstorage.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;

public class AutoUploadTimeBindingImpl extends AutoUploadTimeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The group sits at slot 1 and the buttons at slots 2 to 6 in the order listed, which the
        // constructor below reorders to match the base parameters.
        sViewsWithIds.put(R.id.auto_upload_time_radio_group, 1);
        sViewsWithIds.put(R.id.auto_upload_time_1_min, 2);
        sViewsWithIds.put(R.id.auto_upload_time_5_min, 3);
        sViewsWithIds.put(R.id.auto_upload_time_30_min, 4);
        sViewsWithIds.put(R.id.auto_upload_time_1_hour, 5);
        sViewsWithIds.put(R.id.auto_upload_time_24_hour, 6);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;

    public AutoUploadTimeBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private AutoUploadTimeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example slot 5 (auto_upload_time_1_hour) becomes oneHourRadio and slot 2
        // (auto_upload_time_1_min) becomes oneMinRadio; slot 3 feeds fiveMinRadio, the last radio
        // argument.
        super(bindingComponent, root, 0
            , (RadioButton) bindings[5]
            , (RadioButton) bindings[2]
            , (RadioButton) bindings[6]
            , (RadioButton) bindings[4]
            , (RadioButton) bindings[3]
            , (RadioGroup) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x1 and requests the first pass, so
        // hasPendingBindings is true until that pass runs.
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
