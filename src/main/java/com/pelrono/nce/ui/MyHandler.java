/*
 * Sends messages to a Handler bound to the main thread's looper, with this object as its callback.
 * handleMessage returns false, so each message falls through to the Handler's own handling.
 */
package com.pelrono.nce.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MyHandler implements Handler.Callback
{
    private static final int MSG_TYPE_A = 187987;
    private static final int MSG_TYPE_B = 287987;

    private final Handler mHandler;
    
    public MyHandler()
    {
        mHandler = new Handler(Looper.getMainLooper(), this);
    }
    
    public void touch()
    {
        Message message = mHandler.obtainMessage(MSG_TYPE_A, null);
        mHandler.sendMessage(message);
    }
    
    @Override
    public boolean handleMessage(Message msg)
    {
        return false;
    }
}
