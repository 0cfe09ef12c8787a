/*
 * Shows a choice screen whose two click handlers open either the member login or the SSO flow, and
 * sends the back key to the app-wide handler.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.ASUSWebstorage;

public class RelayLoginActivity extends AppCompatActivity  {

    public void  goMemberLoginPage(View view){
            AppNavigator.openLogin(this);
    }
    public void  goNonMemberLoginPage(View view){
            AppNavigator.openSso(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relay_login);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the superclass is skipped, so only the shared handler reacts to the
        // key-down.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ASUSWebstorage.handleBackPressed(this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
