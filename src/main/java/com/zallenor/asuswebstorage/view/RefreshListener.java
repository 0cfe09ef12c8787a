/*
 * Declares a single no-argument callback for a refresh request.
 */
package com.zallenor.asuswebstorage.view;

public interface RefreshListener {
    void onRefresh();
}
