/*
 * Two floats: mVal1 holds latency or bandwidth, and mVal2 holds loss.
 */
package com.pelrono.ntx;

public class StreamValuePair
{
    public float mVal1;
    public float mVal2;
    
    public StreamValuePair(float m1, float m2)
    {
        mVal1 = m1;
        mVal2 = m2;
    }
}
