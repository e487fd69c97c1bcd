package com.dorrono.ecsdk.api.model;

/**
 * The HTTP code, or 0 when no answer came.
 */
public class ECError {
    public int errorCode;
    public String errorMessage;

    public ECError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
