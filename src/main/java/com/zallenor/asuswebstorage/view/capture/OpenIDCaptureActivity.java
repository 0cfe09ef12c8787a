/*
 * Receives a deep-link URI and passes it to an auth handler chosen by its prefix. A URI with the
 * app scheme, "://", the SSO host and "?earn=" goes to the "OpenID" provider, one with only scheme
 * and host goes to "SSO", and any other URI is ignored.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.callback.UriCallback;
import com.zallenor.asuswebstorage.model.AuthProviderFactory;
import com.zallenor.asuswebstorage.utility.Logger;

public class OpenIDCaptureActivity extends Activity {
	public static final String TAG = OpenIDCaptureActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();
		Logger.error(false, TAG, uri.toString(), null);
		UriCallback dispatcher = null;
		// The "?earn=" test must run first, because every URI matching it also contains the
		// shorter prefix tested next.
		if (uri.toString().contains(getString(R.string.app_scheme) +"://" + getString(R.string.sso_host) + "?earn=")) {
			dispatcher = AuthProviderFactory.create(this, "OpenID");
		} else if (uri.toString().contains(getString(R.string.app_scheme) +"://" + getString(R.string.sso_host))) {
			dispatcher = AuthProviderFactory.create(this, "SSO");
		}

		if (dispatcher != null)
			dispatcher.onUriReceived(uri);
	}
}
