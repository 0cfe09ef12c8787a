/*
 * Exposes the upload settings screen's views as public final fields: layout containers, open and
 * close buttons, two radio buttons inside a LinearLayout, video and Wi-Fi switches, text views,
 * plain View fields and the binding of an included toolbar layout. It also inflates the
 * activity_setting_upload layout through the data binding library. The constructor only stores
 * what it is given, so the subclass decides which mapped view fills each field.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;

public abstract class ActivitySettingUploadBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatButton closeButton;
    @NonNull
    public final AppCompatButton openButton;
    @NonNull
    public final ConstraintLayout timeLayout;
    @NonNull
    public final ConstraintLayout videoLayout;
    @NonNull
    public final ConstraintLayout viewLayout;
    @NonNull
    public final ConstraintLayout wifiLayout;
    /**
     * Holds a nested binding rather than a view; the subclass builds it with
     * ToolbarLayoutBinding.bind and passes null when the included view was not found, despite the
     * NonNull annotation.
     */
    @NonNull
    public final ToolbarLayoutBinding toolbar;
    @NonNull
    public final LinearLayout allLayout;
    @NonNull
    public final LinearLayout newLayout;
    @NonNull
    public final RadioButton allRadio;
    @NonNull
    public final RadioButton newRadio;
    /**
     * A LinearLayout gives no radio-group exclusivity, so checking one of allRadio and newRadio
     * does not uncheck the other by itself.
     */
    @NonNull
    public final LinearLayout radioGroup;
    @NonNull
    public final SwitchCompat videoSwitch;
    @NonNull
    public final SwitchCompat wifiSwitch;
    @NonNull
    public final AppCompatTextView backUpInfoText;
    @NonNull
    public final AppCompatTextView backUpModeText;
    @NonNull
    public final AppCompatTextView remindText;
    @NonNull
    public final AppCompatTextView timeText;
    @NonNull
    public final AppCompatTextView timeSelectText;
    @NonNull
    public final AppCompatTextView videoText;
    @NonNull
    public final AppCompatTextView wifiText;
    @NonNull
    public final View backUpView;
    @NonNull
    public final View allView;
    @NonNull
    public final View closeView;
    @NonNull
    public final View timeView;
    @NonNull
    public final View videoView;
    @NonNull
    public final View wifiView;

    /**
     * Twenty-seven view arguments follow the three base arguments and are stored in the same
     * order; the subclass must pass them in exactly this order, or views of the same type, such as
     * the seven text views or six plain Views, would land in each other's fields without any cast
     * error.
     */
    protected ActivitySettingUploadBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton closeButton, AppCompatButton openButton, ConstraintLayout timeLayout, ConstraintLayout videoLayout, ConstraintLayout viewLayout, ConstraintLayout wifiLayout, ToolbarLayoutBinding toolbar, LinearLayout allLayout, LinearLayout newLayout, RadioButton allRadio, RadioButton newRadio, LinearLayout radioGroup, SwitchCompat videoSwitch, SwitchCompat wifiSwitch, AppCompatTextView backUpInfoText, AppCompatTextView backUpModeText, AppCompatTextView remindText, AppCompatTextView timeText, AppCompatTextView timeSelectText, AppCompatTextView videoText, AppCompatTextView wifiText, View backUpView, View allView, View closeView, View timeView, View videoView, View wifiView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.openButton = openButton;
        this.timeLayout = timeLayout;
        this.videoLayout = videoLayout;
        this.viewLayout = viewLayout;
        this.wifiLayout = wifiLayout;
        this.toolbar = toolbar;
        this.allLayout = allLayout;
        this.newLayout = newLayout;
        this.allRadio = allRadio;
        this.newRadio = newRadio;
        this.radioGroup = radioGroup;
        this.videoSwitch = videoSwitch;
        this.wifiSwitch = wifiSwitch;
        this.backUpInfoText = backUpInfoText;
        this.backUpModeText = backUpModeText;
        this.remindText = remindText;
        this.timeText = timeText;
        this.timeSelectText = timeSelectText;
        this.videoText = videoText;
        this.wifiText = wifiText;
        this.backUpView = backUpView;
        this.allView = allView;
        this.closeView = closeView;
        this.timeView = timeView;
        this.videoView = videoView;
        this.wifiView = wifiView;
    }

    
    @NonNull
    public static ActivitySettingUploadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    
    @NonNull
    @Deprecated
    public static ActivitySettingUploadBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The root comes back unattached because parent is null and attachToParent is false.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_setting_upload, null, false, component);
    }
}
