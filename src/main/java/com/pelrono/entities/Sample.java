/*
 * Pairs a timestamp with an array of values and compares them by content. Two samples are equal
 * when their timestamps are equal or both null, and their arrays match element by element under
 * Arrays.equals.
 */
package com.pelrono.entities;

import java.util.Arrays;
import java.util.Date;

public class Sample {
    public Date       Timestamp;
    public Object[]   Values;

    public Sample() {

    }

    public Sample(Date timestamp, Object[]  values) {
        Timestamp = timestamp;
        Values = values;
    }

    @Override
    public String toString() {
        return "Sample [Timestamp=" + Timestamp + ", Values=" + Arrays.toString(Values) + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((Timestamp == null) ? 0 : Timestamp.hashCode());
        // Arrays.hashCode hashes by elements, matching the element-wise test in equals; a null
        // array hashes to 0.
        result = prime * result + Arrays.hashCode(Values);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Sample other = (Sample) obj;
        if (Timestamp == null) {
            if (other.Timestamp != null)
                return false;
        } else if (!Timestamp.equals(other.Timestamp))
            return false;
        if (!Arrays.equals(Values, other.Values))
            return false;
        return true;
    }
}
