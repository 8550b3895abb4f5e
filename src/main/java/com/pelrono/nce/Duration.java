/*
 * Holds one test-duration choice: a display label, a millisecond value, and flags saying whether
 * it is a sample limit and whether it came from the server. It travels between Android components
 * as a Parcelable.
 */
package com.pelrono.nce;

import android.os.Parcel;
import android.os.Parcelable;

public class Duration implements Parcelable{

	public String mText = null;
	public int mValue = -1;
	public boolean isSampleLimit = false;
	//this flag tells if the duration came from server side
	public boolean isFromServer = false; 

	//parcelable implementation
	public static final Parcelable.Creator<Duration> CREATOR
			= new Parcelable.Creator<Duration>() {

		public Duration createFromParcel(Parcel in) {
			return new Duration(in);
		}

		public Duration[] newArray(int size) {
			return new Duration[size];
		}
	};



	/**
	 * Reads a string, an int, then two ints, in the order writeToParcel writes them; any other
	 * order would mix up the fields.
	 */
	private Duration(Parcel parcel)
	{
		mText  = parcel.readString();
		mValue = parcel.readInt();
		isSampleLimit = parcel.readInt() == 1;
		isFromServer = parcel.readInt() == 1;
	}
	// value in milliSec
	public Duration(String label, int value, boolean isSampleLimit)
	{
		this.mText = label;
		this.mValue = value;
		this.isSampleLimit = isSampleLimit; 
		this.isFromServer = false;
	}

	public Duration(String label, int value, boolean isSampleLimit, boolean isFromServer)
	{
		this.mText = label;
		this.mValue = value;
		this.isSampleLimit = isSampleLimit; 
		this.isFromServer = isFromServer;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mText);
		dest.writeInt(mValue);
		// Booleans are written as ints 1 or 0, and the reader maps only 1 to true.
		dest.writeInt(isSampleLimit ? 1 : 0);
		dest.writeInt(isFromServer ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
