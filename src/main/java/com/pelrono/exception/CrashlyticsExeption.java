/*
 * A checked exception built from a message, a wrapped cause, or both.
 */
package com.pelrono.exception;

public class CrashlyticsExeption extends Exception {

    public CrashlyticsExeption(String msg) {
        super(msg);
    }
    
    public CrashlyticsExeption(String msg, Exception ex){
        super(msg, ex);
    }

    public CrashlyticsExeption(Exception ex) {
        super(ex);
    }
}
