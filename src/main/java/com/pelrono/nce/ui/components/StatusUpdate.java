/*
 * Pairs a status code with a boolean value. The code marks the active phase, a download failure,
 * the estimation finishing or one thread finishing.
 */
package com.pelrono.nce.ui.components;

public class StatusUpdate {

	public static final byte ACTIVE_LATENCY = 1;
	public static final byte ACTIVE_UPLOAD = 2;
	public static final byte ACTIVE_DOWNLOAD = 3;
	public static final byte DOWNLOAD_FAILED = 4;
	public static final byte ESTIMATION_FINISH = 5;
    public static final byte ONE_THREAD_FINISH = 6;
	
	public byte mType=-1;
	public boolean mVal = false;
	
	public StatusUpdate(byte type, boolean val){
		mType = type;
		mVal = val;
	}
}
