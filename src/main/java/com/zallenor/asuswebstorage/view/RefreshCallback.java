/*
 * Callback that asks a screen to refresh its content.
 */
package com.zallenor.asuswebstorage.view;

public interface RefreshCallback {
	void onRefresh();
}
