/*
 * A callback interface whose single no-argument onCallback method the implementer supplies.
 */
package com.zallenor.asuswebstorage.view;

public interface CallbackListener {
	void onCallback();
}
