/*
 * Declares a single no-argument callback for a back event.
 */
package com.zallenor.asuswebstorage.view;

public interface BackListener {
    void onBack();
}
