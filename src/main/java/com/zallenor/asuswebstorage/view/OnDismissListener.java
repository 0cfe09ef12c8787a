/*
 * Parameterless callback for reporting a dismissal to its implementer.
 */
package com.zallenor.asuswebstorage.view;

public interface OnDismissListener {

    void onDismiss();
}
