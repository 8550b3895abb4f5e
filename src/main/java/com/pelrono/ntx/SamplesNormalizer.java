package com.pelrono.ntx;

import com.pelrono.protocols.contract.ProtocolResult;

import java.util.ArrayList;
import java.util.Date;

public class SamplesNormalizer
{
	/** 
	 * Given separate samples including timestamps, 
	 * the Normalizer produces <code>minimumIntervalLength</code> snapshots of the data.
	 * <br/>
	 *  For the normalized stream: e.g.
	 *  [0] -> [1 sec] -> [2 sec] -> [3 sec] -> [4 sec] -> ... .
	 *  Each snapshot represents the samples starting at the given
	 *  second up to the next snapshot
	 *  
	 * @param samples
	 * @param streamType - sample type to collect (1 = echo reply, otherwise bandwidth)
	 * @param minimumIntervalLength - how granularly to split the stream, in millis
	 * @param recordingDuration
	 * @return the snapshots, or null if there are no samples of the given type
	 */
	public static ArrayList<StreamValuePair> normalizeStream(ArrayList<ProtocolResult> samples, int streamType, long minimumIntervalLength, long recordingDuration)
	{
		if (samples == null || samples.size() == 0)
			return null;
		
		// The timeline starts at the first sample of the requested type, so leading samples of
		// other types do not shift it.
		int startIndex = getNextIndex(samples, streamType, 0);
		// no sample of the requested type
		if (startIndex == -1)
			return null;
		
		StreamValuePair lastPair = new StreamValuePair(0.0f, 0.0f);  // used to return previous values when a snapshot has no samples
		ArrayList<StreamValuePair> results = new ArrayList<StreamValuePair>();
		// baseline of the poll
		Date baseLineDate = samples.get(startIndex).mTimeStamp;
		long baseTime = baseLineDate.getTime();
		// Offset in ms from baseTime of the current snapshot. The outer loop runs
		// recordingDuration / minimumIntervalLength + 1 times, e.g. 5000 and 1000 give 6 passes.
		long lastSnapshotSecond = 0;
		// go over each snapshot and collect samples for the full extent of the sample interval
		while(lastSnapshotSecond <= recordingDuration)
		{
			if (startIndex != -1)
			{
				// The window always spans 1000 ms from lastSnapshotSecond, whatever
				// minimumIntervalLength is. Earlier samples were already consumed by previous
				// snapshots.
				ProtocolResult sample = samples.get(startIndex);
				float currentRoundTripValue = 0.0f;
				int currentRoundTripSamples = 0;
				float currentLossValue = 0.0f;
				int currentLossSamples = 0;
				// gather all samples relevant to the current snapshot
				while (sample.mTimeStamp.getTime() - baseTime < lastSnapshotSecond + 1000)
				{
					if (streamType == ProtocolResult.TYPE_LATENCY)
					{
						// A fully lost sample adds 100 to loss and nothing to latency, and every
						// other sample adds 0 loss. So 1 lost sample out of 4 averages to 25.
						if (sample.mLossPercent == 100)
						{
							currentLossValue += 100.0f;  // 100% loss
						}
						else
						{
							// RTT divided by two
							currentRoundTripValue += Math.round(sample.mRoundTripTime / 2);
							currentRoundTripSamples++;
						}
						
						currentLossSamples++;
					}
					else  // bandwidth
					{
						// -1 marks a sample with no bandwidth reading, and it is left out of the
						// average.
						if (sample.mBandwidth != -1)
						{
							currentRoundTripValue += sample.mBandwidth;
							currentRoundTripSamples++;
						}
						// Held at 1, so the loss value of a bandwidth snapshot is always 0.
						currentLossSamples = 1;
					}
					startIndex = getNextIndex(samples, streamType, startIndex + 1);
					if (startIndex == -1)
						break;
					else
						sample = samples.get(startIndex);
				}
				
				// finalize next value for the current snapshot and add it to the result vector
				if (currentRoundTripSamples > 0)
					currentRoundTripValue /= currentRoundTripSamples;
				else
					currentRoundTripValue = lastPair.mVal1;
				// An empty window repeats the previous snapshot's values, which are 0 before the
				// first one.
				if (currentLossSamples > 0)
					currentLossValue /= currentLossSamples;
				else
					currentLossValue = lastPair.mVal2;
				
				// For P = 36 this gives 1 - sqrt(0.64) = 0.2, i.e. 20. P = 0 stays 0 and P = 100
				// stays 100.
				if (streamType == ProtocolResult.TYPE_LATENCY && currentLossSamples > 0)
				{
					// with P the measured packet loss, the loss used is 1 - (1 - P) ^ 0.5
					currentLossValue = (float) (1.0 - Math.sqrt(1.0f - currentLossValue / 100.0f)) * 100.0f;
					lastPair = new StreamValuePair(currentRoundTripValue, currentLossValue);
				}
				else
					lastPair = new StreamValuePair(currentRoundTripValue, currentLossValue);
				
				// Once 898 entries exist, later snapshots are still computed but dropped, here and
				// after the samples run out.
				if (results.size() < 898) // limit to 898 records
					results.add(lastPair);
			}  // currentPair found
			else if (results.size() < 898)
			{
				// no relevant value found - results get filled with the last good result
				results.add(new StreamValuePair(lastPair.mVal1, lastPair.mVal2));
			}
			lastSnapshotSecond += minimumIntervalLength;
		}  // while - fill each sample-slot
			
		return results;
	}
	
	/**
	 * Returns the first index at or after startIndex whose mSampleType equals streamType, or -1. A
	 * startIndex at or past the end gives -1.
	 */
	private static int getNextIndex(ArrayList<ProtocolResult> samples, int streamType, int startIndex)
	{
 		// make sure that start index will always reference the current relevant value, so next get relevant starts from +1
		for (int i=startIndex; i < samples.size(); i++)
		{
			if (streamType == samples.get(i).mSampleType)
				return i;
		}
		
		return -1;
	}
}
