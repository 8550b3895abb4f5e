/*
 * A checked exception that only wraps another exception as its cause.
 */
package com.pelrono.exception;

public class UtilsException extends Exception {

    private static final long serialVersionUID = -2802977251054174516L;

    public UtilsException(Exception ex) {
        super(ex);
    }
}
