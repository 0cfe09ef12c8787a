/*
 * Exposes the views of the activity_iab2 layout as public final fields: close, tab, year and month
 * icons and labels, two guidelines, a list and text views. It also inflates that layout through
 * the data binding library. The constructor only stores the references it is given, and the
 * subclass picks which mapped view goes into each parameter, so the parameter order here must
 * match the casts made there.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;

public abstract class ActivityIab2Binding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView closeIcon;
    @NonNull
    public final AppCompatImageView monthIcon;
    @NonNull
    public final AppCompatImageView shadowIcon;
    @NonNull
    public final AppCompatImageView yearIcon;
    @NonNull
    public final LinearLayout monthLayout;
    @NonNull
    public final LinearLayout tabLayout;
    @NonNull
    public final LinearLayout yearLayout;
    @NonNull
    public final Guideline line5Guideline;
    @NonNull
    public final Guideline line95Guideline;
    @NonNull
    public final RecyclerView dayList;
    @NonNull
    public final AppCompatTextView confirmText;
    @NonNull
    public final AppCompatTextView descriptionText;
    @NonNull
    public final AppCompatTextView monthText;
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final AppCompatTextView yearText;

    /**
     * Parameter order is positional: the subclass passes casts in exactly this sequence, so
     * inserting or reordering a parameter shifts every later view into the wrong field, which
     * either fails with a ClassCastException or silently swaps two views of the same type.
     */
    protected ActivityIab2Binding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView closeIcon, AppCompatImageView monthIcon, AppCompatImageView shadowIcon, AppCompatImageView yearIcon, LinearLayout monthLayout, LinearLayout tabLayout, LinearLayout yearLayout, Guideline line5Guideline, Guideline line95Guideline, RecyclerView dayList, AppCompatTextView confirmText, AppCompatTextView descriptionText, AppCompatTextView monthText, AppCompatTextView titleText, AppCompatTextView yearText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeIcon = closeIcon;
        this.monthIcon = monthIcon;
        this.shadowIcon = shadowIcon;
        this.yearIcon = yearIcon;
        this.monthLayout = monthLayout;
        this.tabLayout = tabLayout;
        this.yearLayout = yearLayout;
        this.line5Guideline = line5Guideline;
        this.line95Guideline = line95Guideline;
        this.dayList = dayList;
        this.confirmText = confirmText;
        this.descriptionText = descriptionText;
        this.monthText = monthText;
        this.titleText = titleText;
        this.yearText = yearText;
    }

    
    @NonNull
    public static ActivityIab2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    
    @NonNull
    @Deprecated
    public static ActivityIab2Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller owns placing the returned
        // root view; the cast to ActivityIab2Binding relies on the layout being bound by this
        // binding class.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_iab2, null, false, component);
    }
}
