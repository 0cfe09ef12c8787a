/*
 * One no-argument callback, so the implementer holds the upload list and does all the clearing.
 */
package com.zallenor.asuswebstorage.view;

/**
 * Called when the menu item that clears the finished uploads is chosen.
 */
public interface UploadClearCallback {
    void onClear();
}
