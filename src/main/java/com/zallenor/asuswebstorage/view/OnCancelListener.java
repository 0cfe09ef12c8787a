/*
 * Parameterless callback for reporting cancellation to its implementer.
 */
package com.zallenor.asuswebstorage.view;

public interface OnCancelListener {

    void onCancel();
}
