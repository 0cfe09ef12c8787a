/*
 * Reports upload results either per item, as ID, name and status, or as one Bundle.
 */
package com.zallenor.asuswebstorage.view;

import android.os.Bundle;

public interface UploadProgressListener {
	void onResultItem(long procedureId, String name, int status);

	void onResultBundle(Bundle hashMap);
}
