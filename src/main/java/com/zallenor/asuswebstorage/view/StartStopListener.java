/*
 * Callback pair signalling a start and a stop to its implementer.
 */
package com.zallenor.asuswebstorage.view;

public interface StartStopListener {
    void onStart();
    void onStop();
}
