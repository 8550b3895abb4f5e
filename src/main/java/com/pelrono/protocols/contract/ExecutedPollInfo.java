package com.pelrono.protocols.contract;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrono.entities.Destination;
import com.pelrono.nce.Duration;

import java.util.ArrayList;

/**
 * A class representing the info of a poll that has been executed.
 */

public class ExecutedPollInfo implements Parcelable {

	/**
	 * The ID of the Execution.
	 */
	public String mExecutionId;

	/**
	 * The polled data of the execution.
	 */
	public ArrayList<ProtocolResult> mPollData;

	/**
	 * The result of the poll. A summary of the ProtocolResults.
	 */
	public ProtocolResultSummary mResultSummary;

	/**
	 * The sample interval as was used in this execution specifically.
	 */
	public long mProbingSampleInterval;

	/**
	 * Total duration of the execution.
	 */
	public long mExecutionDurationInMilliseconds;

	/**
	 * The network used in the execution.
	 */
	public String mNetworkUsed;

	/**
	 * The execution duration
	 */
	public Duration mDuration;

	/**
	 * The test destination.
	 */
	public Destination mDestination;

	/**
	 * Constructor used by the parcelable contract. Never do use it! Instead use
	 * ExecutedPollInfo(String executionId) to create an object.
	 */
	private ExecutedPollInfo() {
		// The poll list is always created below, and the interval starts at -1, not 0.
		mExecutionId = null;
		mPollData = null;
		mResultSummary = null;
		mProbingSampleInterval = -1;
		mExecutionDurationInMilliseconds = 0;
		mNetworkUsed = null;
		mDuration = null;
		mDestination = null;

		// readTypedList fills an existing list, so the Parcel constructor depends on this being
		// non-null.
		mPollData = new ArrayList<ProtocolResult>();
	}

	public ExecutedPollInfo(String executionId) {
		this();
		mExecutionId = executionId;
	}

	private ExecutedPollInfo(Parcel src) {
		this();
		// The order must match writeToParcel exactly; a change on one side needs the same change
		// on the other.
		mExecutionId = src.readString();
		mProbingSampleInterval = src.readLong();
		mExecutionDurationInMilliseconds = src.readLong();
		mNetworkUsed = src.readString();
		src.readTypedList(mPollData, ProtocolResult.CREATOR);
		mResultSummary = src.readParcelable(ProtocolResultSummary.class
				.getClassLoader());
		mDuration = src.readParcelable(Duration.class.getClassLoader());
		mDestination = src.readParcelable(Destination.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mExecutionId);
		dest.writeLong(mProbingSampleInterval);
		dest.writeLong(mExecutionDurationInMilliseconds);
		dest.writeString(mNetworkUsed);
		dest.writeTypedList(mPollData);
		// Null objects are allowed here and read back as null.
		dest.writeParcelable(mResultSummary, flags);
		dest.writeParcelable(mDuration, flags);
		dest.writeParcelable(mDestination, flags);

	}

	public static final Parcelable.Creator<ExecutedPollInfo> CREATOR = new Parcelable.Creator<ExecutedPollInfo>() {
		public ExecutedPollInfo createFromParcel(Parcel in) {
			return new ExecutedPollInfo(in);
		}

		public ExecutedPollInfo[] newArray(int size) {
			return new ExecutedPollInfo[size];
		}
	};
}
