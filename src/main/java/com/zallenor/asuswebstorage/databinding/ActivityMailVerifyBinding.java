/*
 * Holds the views of the mail verification layout (a confirm button, a code input, an icon and
 * four text views) and inflates that layout through the data binding library. The constructor
 * stores each parameter in a field whose name differs from the parameter's, so the field names are
 * what callers see.
 */
package com.zallenor.asuswebstorage.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;

public abstract class ActivityMailVerifyBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatButton btnConfirm;
    @NonNull
    public final AppCompatEditText etVerifyCode;
    @NonNull
    public final AppCompatImageView verifyIcon;
    @NonNull
    public final AppCompatTextView tvVerifyInfo;
    @NonNull
    public final AppCompatTextView btnResend;
    @NonNull
    public final AppCompatTextView tvCountdown;
    @NonNull
    public final AppCompatTextView titleText;

    /**
     * Assignments pair parameters and fields by position: sendButton becomes btnConfirm, inputEdit
     * becomes etVerifyCode, descriptionText becomes tvVerifyInfo, notVerifyText becomes btnResend
     * and timeText becomes tvCountdown.
     */
    protected ActivityMailVerifyBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton sendButton, AppCompatEditText inputEdit, AppCompatImageView verifyIcon, AppCompatTextView descriptionText, AppCompatTextView notVerifyText, AppCompatTextView timeText, AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnConfirm = sendButton;
        this.etVerifyCode = inputEdit;
        this.verifyIcon = verifyIcon;
        this.tvVerifyInfo = descriptionText;
        this.btnResend = notVerifyText;
        this.tvCountdown = timeText;
        this.titleText = titleText;
    }

    
    @NonNull
    public static ActivityMailVerifyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    
    @NonNull
    @Deprecated
    public static ActivityMailVerifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Returns a detached root, as parent is null and attachToParent is false.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_mail_verify, null, false, component);
    }
}
