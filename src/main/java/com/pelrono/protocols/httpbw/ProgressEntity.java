/*
 * Holds one download progress sample: a System.nanoTime stamp taken at construction, cumulative
 * bytes, percent done and elapsed nanoseconds. getBandwidth divides bytes by the megabit factor
 * and by seconds, so zero elapsed time yields Infinity or NaN.
 */
package com.pelrono.protocols.httpbw;

import com.pelrono.common.configuration.Constants;

public class ProgressEntity {
    public long elaspsedTime = 0;
    public long timeStamp = System.nanoTime();

    public double currentBytes = 0;
    public double relativePercentage = 0;

    public float getBandwidth() {
        return (float) (currentBytes / Constants.UnitsConstants.BYTES_PER_MEGA_BITS_FACTOR / ((float) elaspsedTime / (float) 1e9));
    }

    @Override
    public String toString() {
        return "ProgressEntity [elaspsedTime=" + elaspsedTime + ", timeStamp="
                + timeStamp + ", currentBytes=" + currentBytes
                + ", relativePercentage=" + relativePercentage + "]";
    }

}
