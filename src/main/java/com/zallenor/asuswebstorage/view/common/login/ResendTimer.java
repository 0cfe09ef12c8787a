/*
 * Counts down the code's remaining lifetime in one-second ticks and writes minutes and seconds
 * into the fragment's counter. It turns on the resend button once the remaining seconds reach the
 * fragment's hint threshold, and writes 00 : 00 when time runs out.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ResendTimer extends CountDownTimer {
 /**
  * Fragment whose counter and resend button each callback reaches through its static accessors.
  */
 final DeviceBindingAuthFragment fragment;

 ResendTimer(long millisInFuture, DeviceBindingAuthFragment fragment) {
    super(millisInFuture, 1000L);
    this.fragment = fragment;
 }

 @Override
 public void onFinish() {
    TextView counter = DeviceBindingAuthFragment.getTimeCounter(this.fragment);
    if (counter == null) {
       Intrinsics.throwUninitializedPropertyAccessException("tvTimeCounter");
       counter = null;
    }

    counter.setText((CharSequence)"00 : 00");
 }

 @Override
 public void onTick(long millisUntilFinished) {
    // Example: 125400 ms gives 125 s, which is 2 minutes and 5 seconds, shown as "2 : 05"; only
    // the seconds get a leading zero.
    long seconds = millisUntilFinished / 1000L;
    long minutes = seconds / 60L;
    long secondsOfMinute = seconds % 60L;
    Object secondsText;
    if (secondsOfMinute >= 10L) {
       secondsText = secondsOfMinute;
    } else {
       secondsText = "0" + secondsOfMinute;
    }

    TextView counter = DeviceBindingAuthFragment.getTimeCounter(this.fragment);
    if (counter == null) {
       Intrinsics.throwUninitializedPropertyAccessException("tvTimeCounter");
       counter = null;
    }

    counter.setText((CharSequence)(minutes + " : " + secondsText));
    // Show the resend button once the remaining time reaches the hint threshold
    if (seconds <= (long)DeviceBindingAuthFragment.getHintSeconds(this.fragment)) {
       Button resend = DeviceBindingAuthFragment.getResendButton(this.fragment);
       if (resend == null) {
          Intrinsics.throwUninitializedPropertyAccessException("btnResend");
          resend = null;
       }

       // Enabling and showing the button (0 is View.VISIBLE) happen once, because later ticks find
       // it already enabled and skip this.
       if (!resend.isEnabled()) {
          resend = DeviceBindingAuthFragment.getResendButton(this.fragment);
          if (resend == null) {
             Intrinsics.throwUninitializedPropertyAccessException("btnResend");
             resend = null;
          }

          resend.setEnabled(true);
          resend = DeviceBindingAuthFragment.getResendButton(this.fragment);
          if (resend == null) {
             Intrinsics.throwUninitializedPropertyAccessException("btnResend");
             resend = null;
          }

          resend.setVisibility(0);
       }
    }

 }
}
