/*
 * Threads register with setActiveThread, and each pushValue call stores that thread's latest count
 * under the object's lock. A report is made only when every active slot holds a value. It divides
 * their sum by the time since construction, sends it to the listener, then clears all slots so the
 * next report needs a fresh round. getDownloadedBytes exposes the last complete sum, even when the
 * 50 ms throttle suppressed its report.
 */
package com.pelrono.protocols.dual;

import com.pelrono.common.SLog;
import com.pelrono.common.utils.StopWatch;
import com.pelrono.nce.IState;
import com.pelrono.nce.ui.components.ProgressUpdate;
import com.pelrono.nce.ui.components.StatusUpdate;

import java.util.Arrays;

/**
 * Combines per-thread byte counts and reports one aggregate throughput figure to the listener,
 * only after every active thread has pushed a value and at most once per 50 ms.
 */
public class DataSyncer {

	/**
	 * Indexed by thread number, so any thread index passed in must be below the constructor's
	 * numberOfThreads.
	 */
	boolean[] activeThreads;
	/**
	 * -1 marks a slot whose thread has not pushed since the last report.
	 */
	int[] values;
	/**
	 * Milliseconds on stopWatch's clock; starting at Long.MIN_VALUE lets the first complete round
	 * report at once.
	 */
	long lastUpdateTimestamp;
	IState mListener = null;
	byte operationType;
	StopWatch stopWatch = null;
	int myActiveThreadsSum;
	
	private String TAG = "DataSyncer";
	
	public DataSyncer(byte numberOfThreads, IState listener, byte operationType)
	{
		activeThreads = new boolean[numberOfThreads];
		Arrays.fill(activeThreads, false);
		values = new int[numberOfThreads];
		Arrays.fill(values, -1);
		lastUpdateTimestamp = Long.MIN_VALUE; 
		mListener = listener;
		this.operationType = operationType;
		stopWatch = new StopWatch();
		stopWatch.start();
	}
	
	public void setActiveThread( byte thread, boolean active)
	{
		synchronized (this) {
			activeThreads[thread] = active;
		}
	}
	
	public void setWaitingMode(){
		mListener.updateUi(new StatusUpdate(StatusUpdate.ONE_THREAD_FINISH, true));
	}
	
	public void pushValue(byte thread, int value )
	{
		synchronized (this) {
			values[thread] = value;
			int activeThreadsSum = 0;
			// Report only once every active thread has pushed a value
			for(byte i =0 ; i < activeThreads.length; i++)
			{
				// An inactive slot, not yet started or already finished, is left out.
				if(!activeThreads[i]) continue;
				// One active thread missing a value ends the call with no report and no update to
				// myActiveThreadsSum.
				if(values[i] == -1 ) return;
				activeThreadsSum += values[i];
			}
			myActiveThreadsSum = activeThreadsSum;
		long elapsedTimeInMilliseconds = stopWatch.getElapsedMilliseconds();
		final int MILLISECONDS_IN_SECOND = 1000;
		final long NUM_OF_MILLI_SEC_SINCE_LAST_UPDATE = 50L;
		  if ( activeThreadsSum > 0&&  elapsedTimeInMilliseconds> lastUpdateTimestamp + NUM_OF_MILLI_SEC_SINCE_LAST_UPDATE) {
		        // Elapsed time runs from construction, not from the last report, so the figure is
		        // an average over the whole run.
		        float elapsedTimeInSec  = elapsedTimeInMilliseconds/((float)MILLISECONDS_IN_SECOND);	
		        final float BYTES_IN_MEGABIT = 131072.0F; 
	    		// Example: a sum of 2,621,440 bytes after 2,000 ms gives 2,621,440 / 2.0 / 131,072
	    		// = 10.0.
	    		float bwMBitesPerSec =( (activeThreadsSum)/ elapsedTimeInSec)/BYTES_IN_MEGABIT;
		        String logTag = "bwSpikeTest";
				SLog.d(logTag, "activeThreadsSum: " + activeThreadsSum);
				SLog.d(logTag, "elapsedTimeInSec: " + elapsedTimeInSec);
				SLog.d(logTag, "bwMBitesPerSec: " + bwMBitesPerSec);		          
		        mListener.updateUi(new ProgressUpdate(operationType, bwMBitesPerSec));
		        lastUpdateTimestamp = elapsedTimeInMilliseconds;
		        Arrays.fill(values, -1);
     	  }  
		}
	}
	
	public int getDownloadedBytes()
	{
		SLog.d("Total Bytes", String.valueOf(myActiveThreadsSum));
		return myActiveThreadsSum;
		
	}
	
}
