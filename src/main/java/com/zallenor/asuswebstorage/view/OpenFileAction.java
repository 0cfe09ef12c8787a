/*
 * Callback contract with one no-argument method for implementers to supply.
 */
package com.zallenor.asuswebstorage.view;

public interface OpenFileAction {
	void onDismissed();
}
