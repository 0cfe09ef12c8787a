/*
 * Callback receiving an integer result, an action string and an entry id.
 */
package com.zallenor.asuswebstorage.view;

public interface ResultListener {

    void onResult(int result, String action, String entryId);

}
