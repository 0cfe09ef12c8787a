/*
 * Callback receiving the new boolean state after a toggle.
 */
package com.zallenor.asuswebstorage.view;

public interface OnToggleListener {

    void onToggled(boolean isToggle);
}
