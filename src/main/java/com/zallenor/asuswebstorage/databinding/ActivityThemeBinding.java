/*
 * Exposes the theme selection screen's views and inflates activity_theme through the data binding
 * library. These are an included toolbar's binding, a title, and a row layout, radio button and
 * plain View for each of the dark, default and light choices. The constructor stores the
 * references it is given, in its parameter order, into matching fields.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;

public abstract class ActivityThemeBinding extends ViewDataBinding {
    /**
     * A nested binding for the included toolbar; the subclass passes null if that view was not
     * found.
     */
    @NonNull
    public final ToolbarLayoutBinding toolbar;
    @NonNull
    public final LinearLayout darkLayout;
    @NonNull
    public final LinearLayout defaultLayout;
    @NonNull
    public final LinearLayout lightLayout;
    @NonNull
    public final RadioButton darkRadio;
    @NonNull
    public final RadioButton defaultRadio;
    @NonNull
    public final RadioButton lightRadio;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final View darkView;
    @NonNull
    public final View defaultView;
    @NonNull
    public final View lightView;

    /**
     * Three views of each type share this constructor, so swapping two arguments of the same type
     * would compile and run while showing the wrong choice's views.
     */
    protected ActivityThemeBinding(Object _bindingComponent, View _root, int _localFieldCount, ToolbarLayoutBinding toolbar, LinearLayout darkLayout, LinearLayout defaultLayout, LinearLayout lightLayout, RadioButton darkRadio, RadioButton defaultRadio, RadioButton lightRadio, TextView titleText, View darkView, View defaultView, View lightView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.darkLayout = darkLayout;
        this.defaultLayout = defaultLayout;
        this.lightLayout = lightLayout;
        this.darkRadio = darkRadio;
        this.defaultRadio = defaultRadio;
        this.lightRadio = lightRadio;
        this.titleText = titleText;
        this.darkView = darkView;
        this.defaultView = defaultView;
        this.lightView = lightView;
    }

    
    @NonNull
    public static ActivityThemeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    
    @NonNull
    @Deprecated
    public static ActivityThemeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_theme, null, false, component);
    }
}
