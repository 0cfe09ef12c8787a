/*
 * Declares a single no-argument callback for an action event.
 */
package com.zallenor.asuswebstorage.view;

public interface ActionListener {
    void onAction();
}
