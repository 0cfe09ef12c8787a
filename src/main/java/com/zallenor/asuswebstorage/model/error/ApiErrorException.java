/*
 * Checked exception that carries only a numeric API error code, with no message.
 */
package com.zallenor.asuswebstorage.model.error;

public class ApiErrorException extends Exception {
    public int errorCode;

    public ApiErrorException(int errorCode) {
        this.errorCode = errorCode;
    }
}
