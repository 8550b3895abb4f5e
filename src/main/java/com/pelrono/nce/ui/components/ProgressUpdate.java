/*
 * Holds one progress report: a type code for latency, upload or download, up to two values and a
 * precision flag. Any value a constructor does not set stays -1, and isPrecise stays false.
 */
package com.pelrono.nce.ui.components;

public class ProgressUpdate {

	public static final byte TYPE_LATENCY = 1;
	public static final byte TYPE_UPLOAD = 2;
	public static final byte TYPE_DOWNLOAD = 3;
	
	public byte mType=-1;
	public float mVal1 = -1;
	public float mVal2 = -1;
	public boolean isPrecise = false;
	
	public ProgressUpdate(byte type, float val1){
		mType = type;
		mVal1 = val1;
	}
	
	public ProgressUpdate(byte type, float val1, float val2){
		mType = type;
		mVal1 = val1;
		mVal2 = val2;
	}
	
	public ProgressUpdate(byte type, float val1, float val2,boolean precise){
		mType = type;
		mVal1 = val1;
		mVal2 = val2;
		isPrecise = precise;
	}
	
	public ProgressUpdate(byte type,float val,boolean precise){
		mType = type;
		mVal1 = val;
		isPrecise = precise;
	}
}
