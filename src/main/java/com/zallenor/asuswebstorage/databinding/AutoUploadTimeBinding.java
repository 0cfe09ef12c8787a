/*
 * Holds references to the auto upload interval choices: five radio buttons and the RadioGroup that
 * contains them. It offers no inflate method, so instances come from a subclass constructor that
 * supplies the views in parameter order.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class AutoUploadTimeBinding extends ViewDataBinding {
    @NonNull
    public final RadioButton oneHourRadio;
    @NonNull
    public final RadioButton oneMinRadio;
    @NonNull
    public final RadioButton twentyFourHourRadio;
    @NonNull
    public final RadioButton thirtyMinRadio;
    @NonNull
    public final RadioButton fiveMinRadio;
    @NonNull
    public final RadioGroup radioGroup;

    /**
     * Arguments fill fields by position, so passing two radio buttons in swapped order would
     * silently mislabel the intervals.
     */
    protected AutoUploadTimeBinding(Object _bindingComponent, View _root, int _localFieldCount, RadioButton oneHourRadio, RadioButton oneMinRadio, RadioButton twentyFourHourRadio, RadioButton thirtyMinRadio, RadioButton fiveMinRadio, RadioGroup radioGroup) {
        super(_bindingComponent, _root, _localFieldCount);
        this.oneHourRadio = oneHourRadio;
        this.oneMinRadio = oneMinRadio;
        this.twentyFourHourRadio = twentyFourHourRadio;
        this.thirtyMinRadio = thirtyMinRadio;
        this.fiveMinRadio = fiveMinRadio;
        this.radioGroup = radioGroup;
    }

    
}
