package com.pelrono.oauth;

/**
 * A page of the authorize dialog failed to load.
 */
public class DialogError extends Exception {

    private static final long serialVersionUID = 4715960358132094512L;

    public final int errorCode;
    public final String failingUrl;

    public DialogError(String description, int errorCode, String failingUrl) {
        super(description);
        this.errorCode = errorCode;
        this.failingUrl = failingUrl;
    }
}
