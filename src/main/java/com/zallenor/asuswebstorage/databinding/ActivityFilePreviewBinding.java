/*
 * Gives typed access to the single FrameLayout of the file-preview activity layout and inflates
 * that layout through the data binding library; the concrete subclass supplies the view references
 * to the protected constructor.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;

public abstract class ActivityFilePreviewBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout fragment;

    protected ActivityFilePreviewBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout fragment) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragment = fragment;
    }

    
    @NonNull
    public static ActivityFilePreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    
    @NonNull
    @Deprecated
    public static ActivityFilePreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and attachToParent false, so the root comes back detached and the
        // caller must attach it, for example as an activity's content view.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_file_preview, null, false, component);
    }
}
