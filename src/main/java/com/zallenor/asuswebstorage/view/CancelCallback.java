/*
 * Callback interface with one method, onCancel, which takes no arguments and returns nothing.
 */
package com.zallenor.asuswebstorage.view;

public interface CancelCallback {
    void onCancel();
}
