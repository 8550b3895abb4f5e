package com.pelrono.common;

import android.util.Log;

/**
 * Every message is written under the single "Pelrono" tag, and the caller's tag is folded into the
 * text as "[tag]: ". Log filters must match the message text, not the caller's tag.
 */
public class SLog
{
    static final String TAG = "Pelrono";
    
    public static void d(
        final String tag,
        final String str)
    {
        Log.d(TAG, "[" + tag + "]: " + str);
    }
    
    public static void d(
        final String tag,
        final String str,
        final Exception e)
    {
        Log.d(TAG, "[" + tag + "]: " + str, e);
    }
    
    public static void e(
        final String tag,
        final String str,
        final Exception e)
    {
        Log.e(TAG, "[" + tag + "]: " + str, e);
    }
    
    public static void e(
        final String tag,
        final String str)
    {
        Log.e(TAG, "[" + tag + "]: " + str);
    }
    
    public static void i(
        final String tag,
        final String str)
    {
        Log.i(TAG, "[" + tag + "]: " + str);
    }
    
    public static void w(
        final String tag,
        final String str)
    {
        Log.w(TAG, "[" + tag + "]: " + str);
    }
    
    public static void w(
        final String tag,
        final String str,
        final Exception e)
    {
        Log.w(TAG, "[" + tag + "]: " + str, e);
    }
}
