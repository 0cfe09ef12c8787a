/*
 * Parameterless callback used to signal that an action happened.
 */
package com.zallenor.asuswebstorage.view;

public interface OnActionListener {

    void onAction();
}
