package com.pelrono.oauth;

/**
 * Wraps a signpost failure while getting a request or access token.
 */
public class OAuthError extends Exception {

    private static final long serialVersionUID = -6354722173958401267L;

    public OAuthError(Exception ex) {
        super(ex);
    }
}
