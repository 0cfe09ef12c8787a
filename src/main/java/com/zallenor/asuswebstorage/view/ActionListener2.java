/*
 * A callback interface whose single no-argument onAction method the implementer supplies.
 */
package com.zallenor.asuswebstorage.view;

public interface ActionListener2 {
	void onAction();
}
