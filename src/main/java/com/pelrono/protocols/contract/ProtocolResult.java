package com.pelrono.protocols.contract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Represents the functional results of the protocol.
 */
public class ProtocolResult implements Parcelable {

	/**
	 * Values of mSampleType. ProtocolResultSummary counts only types 1 to 3; type 4 is skipped.
	 */
	public static final byte TYPE_INDETERMINED = 4;
	public static final byte TYPE_DOWNLOAD = 3;
	public static final byte TYPE_UPLOAD = 2;
	public static final byte TYPE_LATENCY = 1;

	/**
	 * The time when the result was received. Never null.
	 */
	public Date mTimeStamp;

	/**
	 * The type of the sample.
	 */
	public byte mSampleType;

	/**
	 * The round-trip time.
	 */
	public int mRoundTripTime;

	/**
	 * Loss percent. Within 0 - 100 range.
	 */
	public byte mLossPercent;

	/**
	 * The bandwidth of the transfer.
	 */
	public double mBandwidth;

	/**
	 * Initializes a new instance of the {@link ProtocolResult} class.
	 * 
	 * @param timeStamp
	 *            The timestamp of the result. Never null.
	 * @param sampleType
	 *            The type of update.
	 */
	public ProtocolResult(Date timeStamp, byte sampleType) {
		mTimeStamp = timeStamp;
		mSampleType = sampleType;
	}

	private ProtocolResult(Parcel source) {
		// Read order must match writeToParcel exactly: type, timestamp in ms, round trip, loss,
		// bandwidth.
		mSampleType = source.readByte();
		mTimeStamp = new Date(source.readLong());
		mRoundTripTime = source.readInt();
		mLossPercent = source.readByte();
		mBandwidth = source.readDouble();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(mSampleType);
		// mTimeStamp must be non-null here; it is written as epoch ms.
		dest.writeLong(mTimeStamp.getTime());
		dest.writeInt(mRoundTripTime);
		dest.writeByte(mLossPercent);
		dest.writeDouble(mBandwidth);
	}

	public static final Parcelable.Creator<ProtocolResult> CREATOR = new Parcelable.Creator<ProtocolResult>() {
		public ProtocolResult createFromParcel(Parcel in) {
			return new ProtocolResult(in);
		}

		public ProtocolResult[] newArray(int size) {
			return new ProtocolResult[size];
		}
	};
}
