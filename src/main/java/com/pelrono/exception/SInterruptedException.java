/*
 * An InterruptedException that carries a downloaded amount, fixed at construction and read through
 * getDownloaded.
 */
package com.pelrono.exception;

public class SInterruptedException extends InterruptedException {

    private double downloaded;
    
    public SInterruptedException(double downloaded) {
        this.downloaded = downloaded;
    }
    
    public double getDownloaded() {
        return downloaded;
    }
}
