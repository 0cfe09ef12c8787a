/*
 * Callback that receives an activity's result: its request code, result code and data Intent.
 */
package com.zallenor.asuswebstorage.callback;

import android.content.Intent;

public interface ActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);
	
}
