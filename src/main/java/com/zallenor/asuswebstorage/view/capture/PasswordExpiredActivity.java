/*
 * Handles a deep link whose URI contains the app scheme, "://" and the password host by opening
 * login with the flag set to true; other URIs do nothing.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.utility.AppNavigator;

public class PasswordExpiredActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Uri uri = getIntent().getData();
		boolean isValid = uri.toString().contains(getString(R.string.app_scheme) +"://" + getString(R.string.pwd_host));
		if (isValid) {
			AppNavigator.openLoginWithAccount(this, null, null, true);
		}
	}
}
