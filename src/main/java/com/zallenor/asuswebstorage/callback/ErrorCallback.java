/*
 * Callback that is handed the Throwable of a failed operation.
 */
package com.zallenor.asuswebstorage.callback;

public interface ErrorCallback {
	void onError(Throwable err);
}
