/*
 * Callback that is handed a Uri when one is received.
 */
package com.zallenor.asuswebstorage.callback;

import android.net.Uri;

public interface UriCallback {
	void onUriReceived(Uri uri);
}
