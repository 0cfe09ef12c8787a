/*
 * Parameterless callback for reporting completion to its implementer.
 */
package com.zallenor.asuswebstorage.view;

public interface OnCompleteListener {

    void onComplete();
}
