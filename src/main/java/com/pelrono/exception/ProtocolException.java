package com.pelrono.exception;

/**
 * Checked exception of the protocol layer, built from a message, a cause, or both.
 */
public class ProtocolException extends Exception {

    private static final long serialVersionUID = 4871302956213485127L;

    public ProtocolException(String msg) {
        super(msg);
    }

    public ProtocolException(String msg, Exception ex) {
        super(msg, ex);
    }

    public ProtocolException(Exception ex) {
        super(ex);
    }
}
