package com.pelrono.protocols.contract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The summary results of a list of {@link ProtocolResult}.
 */

public class ProtocolResultSummary implements Parcelable {

	/**
	 * The average latency in ms. -1 if no successful ping occurred.
	 */
	public int mLatencyAverage = -1;

	/**
	 * The minimum latency in ms. -1 if no successful ping occurred.
	 */
	public int mLatencyMinimum = -1;

	/**
	 * The maximum latency in ms. -1 if no successful ping occurred.
	 */
	public int mLatencyMaximum = -1;

	/**
	 * The average download bandwidth. -1 if no successful download occurred.
	 */
	public double mDownloadAverage = -1;

	/**
	 * The download minimum. -1 if no successful download occurred.
	 */
	public double mDownloadMinimum = -1;

	/**
	 * The download maximum. -1 if no successful download occurred.
	 */
	public double mDownloadMaximum = -1;

	/**
	 * The average loss percent of the latency samples. -1 if there were no
	 * latency samples.
	 */
	public float mLoss = -1;

	/**
	 * The upload rate.
	 */
	public float mUploadRate = -1;

	/**
	 * Read order must match writeToParcel: three latency ints, three download doubles, then loss
	 * and upload.
	 */
	private ProtocolResultSummary(Parcel source) {
		mLatencyAverage = source.readInt();
		mLatencyMinimum = source.readInt();
		mLatencyMaximum = source.readInt();

		mDownloadAverage = source.readDouble();
		mDownloadMinimum = source.readDouble();
		mDownloadMaximum = source.readDouble();

		mLoss = source.readFloat();
		mUploadRate = source.readFloat();
	}
	
	/**
	 * Constructs a protocol result summary.
	 * 
	 * @param results
	 *            The results to use to construct the summary. Never null.
	 */
	public ProtocolResultSummary(ArrayList<ProtocolResult> results) {
		// Latency samples with any loss count only toward mLoss; only lossless ones feed the
		// latency average, minimum and maximum. Losses 0, 0, 50 with round trips 20 and 40 give
		// average 30, min 20, max 40 and loss 50/3, about 16.67. An empty list leaves every field
		// at -1.
		float dividend = 0;
		long asumLatency = 0;
		long asumLoss = 0;
		double asumDownload = 0.0d, asumUpload = 0.0d;
		int numberOfLatency = 0, numberOfDownload = 0, numberOfUpload = 0;
		
		// Double.MIN_VALUE is the smallest positive double, so the running maximum starts just
		// above zero.
		double maxDownload = Double.MIN_VALUE;
		double minDownload = Double.MAX_VALUE;

		for (ProtocolResult result : results) {
			switch (result.mSampleType) {
			case ProtocolResult.TYPE_LATENCY:
				dividend++;
				if (result.mLossPercent > 0) {
					asumLoss += result.mLossPercent;
				} else {
					numberOfLatency++;
					asumLatency += result.mRoundTripTime;

					if (mLatencyMaximum == -1
							|| result.mRoundTripTime > mLatencyMaximum) {
						mLatencyMaximum = result.mRoundTripTime;
					}
					if (mLatencyMinimum == -1
							|| result.mRoundTripTime < mLatencyMinimum) {
						mLatencyMinimum = result.mRoundTripTime;
					}
				}
				break;
			case ProtocolResult.TYPE_UPLOAD:
				numberOfUpload++;
				asumUpload += result.mBandwidth;
				break;
			case ProtocolResult.TYPE_DOWNLOAD:
				numberOfDownload++;
				asumDownload += result.mBandwidth;
				maxDownload = Math.max( maxDownload,  result.mBandwidth );
				minDownload = Math.min( minDownload,  result.mBandwidth );
				break;
			}
			
			
		}

		if (numberOfLatency > 0) {
			// Rounds to nearest: 61 over 2 samples gives 31.
			mLatencyAverage = Math.round((float) asumLatency / numberOfLatency);
		}
		if (dividend > 0) {
			// Divides by every latency sample, including lossless ones.
			mLoss = asumLoss / dividend;
		}
		if( numberOfDownload > 0 ){
			// The sum is cast to float before dividing, so the average has only float precision.
			mDownloadAverage = (float) asumDownload / numberOfDownload;
			mDownloadMaximum = maxDownload;
			mDownloadMinimum = minDownload;
		}
		if( numberOfUpload > 0 ){
			mUploadRate = (float)asumUpload / numberOfUpload;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mLatencyAverage);
		dest.writeInt(mLatencyMinimum);
		dest.writeInt(mLatencyMaximum);

		dest.writeDouble(mDownloadAverage);
		dest.writeDouble(mDownloadMinimum);
		dest.writeDouble(mDownloadMaximum);
		
		dest.writeFloat(mLoss);
		dest.writeFloat(mUploadRate);
	}

	public static final Parcelable.Creator<ProtocolResultSummary> CREATOR = new Parcelable.Creator<ProtocolResultSummary>() {
		public ProtocolResultSummary createFromParcel(Parcel in) {
			return new ProtocolResultSummary(in);
		}

		public ProtocolResultSummary[] newArray(int size) {
			return new ProtocolResultSummary[size];
		}
	};
}
