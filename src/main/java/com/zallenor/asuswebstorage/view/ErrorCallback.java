/*
 * Callback interface with one method, onError, which takes no arguments and returns nothing.
 */
package com.zallenor.asuswebstorage.view;

public interface ErrorCallback {
    void onError();
}
