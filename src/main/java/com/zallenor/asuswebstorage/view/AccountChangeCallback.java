/*
 * Callback run when the account changes, so a screen can reload.
 */
package com.zallenor.asuswebstorage.view;

public interface AccountChangeCallback {
	void onAccountChanged();
}
