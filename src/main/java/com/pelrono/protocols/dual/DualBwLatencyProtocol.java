/*
 * Measures bandwidth with an HTTP download and latency with ICMP probes, falling back to HTTP
 * latency probes, presented as one protocol. init builds the three sub-protocols from five
 * parameters and must run before the other methods; it hands them the listener held at that
 * moment, so setListener should come first. test runs a validation phase on a thread pool and sets
 * the volatile success flags. singleSample reads those flags, runs one download, then runs latency
 * probes for about as long as the download took. Errors and results gathered by each sample are
 * returned through getErrors and getResults.
 */
package com.pelrono.protocols.dual;

import android.util.Log;

import com.pelrono.common.SLog;
import com.pelrono.common.configuration.Constants;
import com.pelrono.exception.ProtocolException;
import com.pelrono.nce.IState;
import com.pelrono.nce.Settings;
import com.pelrono.nce.ui.components.StatusUpdate;
import com.pelrono.oauth.Util;
import com.pelrono.protocols.contract.ErrorReport;
import com.pelrono.protocols.contract.ProtocolInfo;
import com.pelrono.protocols.contract.ProtocolInterface;
import com.pelrono.protocols.contract.ProtocolResult;
import com.pelrono.protocols.httpbw.HttpBwPelronoProtocol;
import com.pelrono.protocols.icmp.IcmpLatencyProtocol;
import com.pelrono.protocols.latency.HttpLatencyProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DualBwLatencyProtocol  implements ProtocolInterface{
	private static final String TAG = DualBwLatencyProtocol.class.getSimpleName();
	/*------------------- Protocol's basic and private members -------------------*/
	private volatile boolean stopRequested = false;
	
	/**
	 * The ICMP primary for latency; the next field holds the HTTP backup used when a primary probe
	 * fails.
	 */
	private ProtocolInterface m_bwProtocol = null;
	private ProtocolInterface m_latencyProtocol = null;
	private ProtocolInterface m_latencyBackupProtocol = null;
	
	private ProtocolInfo m_bwProtocolParams = null;
	private ProtocolInfo m_latencyProtocolParams = null;
	private ProtocolInfo m_latencyBackupProtocolParams = null;
	
	//Collections for protocol's execution errors and results
	private ArrayList<ErrorReport> m_errors = new ArrayList<ErrorReport>();
	private ArrayList<ProtocolResult> m_results = new ArrayList<ProtocolResult>();
	
	//Protocol's parameters
	private String destination =null;
	private long m_latencyProbInterval = -1;
	/**
	 * -1 means not yet measured; it then holds the first successful download's length or the
	 * default duration, and bounds each sample's latency window.
	 */
	private long m_BwDuration = -1;
	/**
	 * Absolute wall-clock milliseconds, compared with System.currentTimeMillis in the latency
	 * loop.
	 */
	private long mDeadline;
	ProtocolResult partialResult = null;
	private ExecutorService mExecutorService;
	/**
	 * Written by test's pool threads and read by singleSample and checkForTestComplete.
	 */
	public volatile boolean isBwValidationSucceeded;
	public volatile boolean isLatencyValidationSucceeded;
	private IState mListner = null;
	/**
	 * Consecutive download failures; a successful download resets it to zero.
	 */
	private int mDownloadedBytes;
	private int mBwErrors;
	/**
	 * Cleared by checkForTestComplete or by the timeout in test; pool tasks that see it cleared do
	 * no work.
	 */
	private volatile boolean isTesting;
	/**
	 * Stays true until the bandwidth task ends, and test waits for that before it returns.
	 */
	private volatile boolean isExtremeNetwork;
	
	private Settings settings = null;
	
	/*------------------ Interface implementation --------------------------------*/
	@Override
	public void init(ProtocolInfo info) throws ProtocolException 
	{
		
		settings = Settings.getInstance();
		
		Log.i("NC","[DualBwLatencyProtocol]: *************DUAL BW/LATENCY PROTOCOL INIT*********************");
		
		if(info == null)
		{
			Log.e("NC", "Invalid parameters. Failed to init HttpBwPelronoProtocol.");
			throw new ProtocolException("Invalid parameters. Failed to init protocol. bug572:1");
		}
		
		// Must be read before processProtocolsParameters, which copies it into the bandwidth
		// parameters.
		mDeadline = info.mDeadline;
		
		//Process and prepare parameters to use in protocols
		processProtocolsParameters(info);

		Log.d("NC", "[DualBwLatencyProtocol]: Initiating underlying protocols");
		m_bwProtocol.setListener(mListner);
		
		m_bwProtocol.init(m_bwProtocolParams);
		
		
		// The latency protocols get their listener after init, so init itself cannot depend on it.
		m_latencyProtocol.init(m_latencyProtocolParams);
		m_latencyBackupProtocol.init(m_latencyBackupProtocolParams);
		m_latencyProtocol.setListener(mListner);
		m_latencyBackupProtocol.setListener(mListner);
		SLog.i(TAG,"init");
	}

	@Override
	public ExecutorService getExecutorService(){
		return mExecutorService;	
	}
	
	/**
	 * Sets the listener for updating the UI.
	 * 
	 * @param listener The listener instance which is responsible for updating the UI.
	 */
	@Override
	public void setListener(IState listener) {
		mListner = listener;
	}	
	/**
	 * Runs one bandwidth probe (when bandwidth validation succeeded) followed by latency probes.
	 * 
	 * @param sampleNo index of the sample, passed on to the bandwidth protocol.
	 */
	@Override
	public void singleSample(int sampleNo) throws ProtocolException
	{
		
		m_latencyProtocol.setListener(mListner);
		m_latencyBackupProtocol.setListener(mListner);
		
		SLog.d("switchTest", "start latency switchTest sample");
		long startTimeInMilliSeconds = 0;

		long latencyStartTimeInMilliSeconds  = 0;
		
		long currentTimeMilliseconds = 0;
		
		// Zeroing the interval means the sleep step inside the latency loop is skipped for this
		// sample.
		m_latencyProbInterval = 0;
	
		// Every error this method reports is marked fatal.
		boolean isFatal = true;
		 

		SLog.d("switchTest", "mDeadline: " + mDeadline);
		// Fresh lists each sample; lists returned by earlier getErrors or getResults calls are not
		// changed.
		m_errors = new ArrayList<ErrorReport>();
		m_results = new ArrayList<ProtocolResult>();
		try
		{
			boolean bwProbeExecuted = false;

			SLog.d("switchTest", "execute single BW probe");
			if (isBwValidationSucceeded)
			{
				SLog.d("switchTest", "m_BwDuration 120: " + m_BwDuration);
				if (m_BwDuration == -1)
				{
					// The start time is taken only while the duration is still unmeasured, so only
					// the first sample measures it.
					startTimeInMilliSeconds = System.currentTimeMillis();
				}

				/*After 3 consecutive download failures no further downloads are attempted.
				 * The third failure shows an error to the user.
				 * */
				if (mBwErrors < Constants.BW_ATTEMPTS_BEFORE_GIVEUP) {
					try 
					{
						long downloadStartTime  = System.currentTimeMillis();
						m_bwProtocol.singleSample(sampleNo);
						long downloadTime = System.currentTimeMillis() - downloadStartTime;
						SLog.d("latencyTimeing", "download took took: " + (downloadTime/1000));
						mBwErrors=0;
					}
					catch (ProtocolException e)
					{
						SLog.d("switchTest", "download fail: " + e.getMessage());
						mBwErrors++;
						// The failure status is sent and HOLD_TEST is set exactly once, on the
						// attempt that reaches the limit. Later samples skip the download
						// altogether.
						if (mBwErrors == Constants.BW_ATTEMPTS_BEFORE_GIVEUP) {
							mListner.updateUi(new StatusUpdate(StatusUpdate.DOWNLOAD_FAILED, true));
							Constants.HOLD_TEST = true;
							Log.d("popMessageTest", "Constants.HOLD_TEST: " + Constants.HOLD_TEST);
							SLog.i("switchTest", "DOWNLOAD_FAILED" );
						}
						SLog.d("switchTest", "m_BwDuration 137: " + m_BwDuration);
						// A failed attempt sets the default, so its length is never taken as the
						// latency window.
						m_BwDuration = Constants.BW_DEFAUlT_DURATION; // 6 seconds.						
					}
				}

				SLog.d("switchTest", "m_BwDuration 142: " + m_BwDuration);
				if (m_BwDuration == -1)
				{
					// Example: if the first download finishes 4,200 ms after
					// startTimeInMilliSeconds, later samples probe latency for up to 4,200 ms.
					m_BwDuration = System.currentTimeMillis() - startTimeInMilliSeconds;
				}

				// Bandwidth errors and results are copied whether the download succeeded or
				// failed.
				for (ErrorReport error : m_bwProtocol.getErrors())
				{
					m_errors.add(error);
				}

				for (ProtocolResult result : m_bwProtocol.getResults())
				{
					m_results.add(result);
				}
				bwProbeExecuted = true;
			}

			SLog.d("mBwErrorsTest ", "mBwErrors 165: " + mBwErrors);
			SLog.d("switchTest", "isLatencyValidationSucceeded: " + isLatencyValidationSucceeded);
			
			SLog.d("switchTest", "switch to latency");
			mListner.updateUi(new StatusUpdate(StatusUpdate.ACTIVE_LATENCY, true));
		
			if(!bwProbeExecuted){
				SLog.d("switchTest", "m_BwDuration 165: " + m_BwDuration);
				// When bandwidth validation failed, the latency window is the default duration.
				m_BwDuration = Constants.BW_DEFAUlT_DURATION;
			}
			
			latencyStartTimeInMilliSeconds = System.currentTimeMillis();
			Log.d("NC", "[DualBwLatencyProtocol]: Executing Latency probe");
			boolean successfulLatencyRun=true;
			
			currentTimeMilliseconds = System.currentTimeMillis();
		
			SLog.d("switchTest", "m_BwDuration 179: " + m_BwDuration);
			SLog.i(TAG, "@@@ currentTimeMs: " + currentTimeMilliseconds + " latencyDuration:" + latencyStartTimeInMilliSeconds +
				" m_BwDuration:" + m_BwDuration + " ||| " + ((currentTimeMilliseconds - latencyStartTimeInMilliSeconds) < m_BwDuration));
			long latancyTimingStart = System.currentTimeMillis();
			      
			// Example: with latencyStartTimeInMilliSeconds at 10,000 and m_BwDuration at 4,200,
			// probes repeat while the clock reads below 14,200 and the deadline, network and stop
			// checks all pass.
			while( currentTimeMilliseconds < mDeadline && settings.getIsNetworkAvailable() && !stopRequested && (currentTimeMilliseconds - latencyStartTimeInMilliSeconds) < m_BwDuration )
			{
				// Sleeps in one-second steps while the static Constants.HOLD_TEST is set; nothing
				// in this method clears it.
				while (Constants.HOLD_TEST) {
					// Wait while the test is on hold
					 Thread.sleep(1000);
				}
				
				SLog.e("switchTest", "------------");
				if(successfulLatencyRun){	
					SLog.w("switchTest", "singleLatencyExecution1");
					successfulLatencyRun = singleLatencyExecution(m_latencyProtocol);
				}	
				// Once the primary fails, successfulLatencyRun stays false, so the rest of this
				// sample uses only the backup. The next sample starts with the primary again.
				if(!successfulLatencyRun){
					Log.d("NC",String.format("[DualBwLatencyProtocol]: %s protocol failed, moving to backup %s...",
												m_latencyProtocol.getClass().getName(), m_latencyBackupProtocol.getClass().getName()));
					SLog.w("switchTest", "singleLatencyExecution2 ");
					singleLatencyExecution(m_latencyBackupProtocol);
				}							
				
				//Sleep for the upcoming probe
				if(m_latencyProbInterval>0){ 
					Log.d("NC", String.format("[DualBwLatencyProtocol]: Going to sleep for %s ms", m_latencyProbInterval));
					Thread.sleep(m_latencyProbInterval);
				}
				
				currentTimeMilliseconds = System.currentTimeMillis();
			
				SLog.d("endTest", "----------------------");
				SLog.w("endTest", "mDeadLine: " + Util.getTime(mDeadline));
				SLog.i("endTest", "currentTimeMs: " + Util.getTime(currentTimeMilliseconds));
			}
			long latancyTimingEnd = System.currentTimeMillis();
			long latancyTiming= latancyTimingEnd-latancyTimingStart; 
			
			SLog.d("switchTest", "latency took: " + latancyTiming/1000);
			
			SLog.e("switchTest", "[DualBwLatencyProtocol]: Stop requested or Exceeded the time consumed by bw measurement. Stoping latency probing for this iteration."+ "\"" +						
								 		 		 m_latencyProbInterval);   
			Log.d("NC", "[DualBwLatencyProtocol]: Stop requested or Exceeded the time consumed by bw measurement. Stoping latency probing for this iteration.");
		}
		
		
		catch(Exception e)
		{
			Log.e("switchTest", "Failed to execute single sample. " + e.getMessage());
			// Any exception, including an interrupted sleep, becomes a fatal error report and is
			// rethrown as a ProtocolException.
			ErrorReport error = new ErrorReport(new Date(), isFatal, e.getMessage(), new ProtocolException(e));
			m_errors.add(error);
			
			throw new ProtocolException(e);
		}
	}

	@Override
	public int test() {
		isTesting = true;
		isExtremeNetwork = true;
		SLog.d("fullCycleTest " + TAG, "start test");
		Log.i("latencyTest " + TAG, "Starting test");
		
		final long startTime = System.currentTimeMillis();
		
		// One bandwidth task plus up to 8 ping tasks
		mExecutorService = Executors.newFixedThreadPool(9);
		SLog.i("latencyTest " + TAG, "Running bandwidth test");
		mExecutorService.execute(new Runnable() 
		{
				@Override
				public void run() 
				{
					try {
						// Guards against a task that starts after shutdown, after the test ended,
						// or after an earlier success.
						if ( !mExecutorService.isShutdown() && isTesting && !isBwValidationSucceeded)
						{
							mDownloadedBytes = m_bwProtocol.test();
							SLog.d(HttpBwPelronoProtocol.class.getSimpleName(), "this is the test 232 " + mDownloadedBytes);
							// A positive byte count is the only success test, and the count
							// becomes test's return value.
							isBwValidationSucceeded = (mDownloadedBytes > 0);
							SLog.i("bandWidthDelay " + TAG, "Runnable Bandwidth validation succeeded? - " + isBwValidationSucceeded);
							checkForTestComplete();
						}
					} finally {
						// Runs even when the download throws, so the wait loop near the end of
						// test cannot hang on this flag.
						isExtremeNetwork = false;
					}
				}
		});

		SLog.i("latencyTest " + TAG, "Running ping test");
		long pingTestStartTime = System.currentTimeMillis();
		
		// Ping tasks are submitted ICMP_PING_DELAY apart and stop early once one succeeds, the
		// test ends, or a stop is requested.
		for (int i = 0; i < Constants.TestConfigs.ICMP_PING_COUNT; i++)
		{
			if (mExecutorService.isShutdown() || !isTesting || isLatencyValidationSucceeded || stopRequested) break;
			
			mExecutorService.execute(new Runnable() 
			{
					@Override
					public void run() 
					{
						if ( !mExecutorService.isShutdown() && isTesting && !isLatencyValidationSucceeded)
						{
							if (m_latencyProtocol.test() > 0) isLatencyValidationSucceeded = true;
							SLog.i("latencyTest " + TAG, "Ping validation succeeded");
							if (isLatencyValidationSucceeded)  checkForTestComplete();
						}
					}
			});
			
			SLog.i("latencyTest " + TAG, "Ping command " + i + " executed after:" + (System.currentTimeMillis() - pingTestStartTime) + " ms");
			
			try 
			{ 
				Thread.sleep(Constants.TestConfigs.ICMP_PING_DELAY); 
			}	
			catch (Exception e) 
			{

			}
		}

		// Polls every 500 ms until checkForTestComplete clears isTesting or the timeout passes.
		// The timeout is counted from startTime, so it includes the ping submission loop, and it
		// switches to the ping timeout once bandwidth has succeeded.
		while (isTesting && !Thread.interrupted())
		{
			try
			{
				int timeout = Constants.TestConfigs.TEST_TIMEOUT;
				if (isBwValidationSucceeded) //If Bw successful, do not wait as long for Ping
				{
					timeout = Constants.TestConfigs.PING_TEST_TIMEOUT;
				}
				if ((System.currentTimeMillis() - startTime) < timeout) // Test time out
				{
					if(!Thread.interrupted()){
						Thread.sleep(500);
					}
				}
				else
				{	
					isTesting = false;
					SLog.e("requestStop", "shutdownNow");
					// shutdownNow interrupts running tasks and drops queued ones, so later pings
					// never run.
					mExecutorService.shutdownNow();
					break;
				}
			}
			catch(Exception e)
			{		
				SLog.e("latencyTest " + TAG, "Failed test", e);
			}
		}
		
		// Waits for the bandwidth task's finally block even after a timeout.
		while (isExtremeNetwork && !Thread.interrupted()) {
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				SLog.e("latencyTest " + TAG, "Extreme network Failed test", e);
			}
		}
		mExecutorService.shutdown();

		SLog.i("latencyTest " + TAG, "Test complete");
		SLog.i("latencyTest " + TAG, "Latency validation passed? - " + isLatencyValidationSucceeded);
		SLog.i("latencyTest " + TAG, "Bandwidth validation passed? - " + isBwValidationSucceeded);
    	// Stays 0 if the bandwidth test never returned a count.
    	return mDownloadedBytes;
	}
	
	/**
	 * Synchronized so the bandwidth and ping tasks do not both evaluate the flags at once. The
	 * test ends when both checks pass, or when one passes and the other's test option is not
	 * selected.
	 */
	private synchronized void checkForTestComplete()
	{
		if (!isTesting) return;
		SLog.i(HttpBwPelronoProtocol.class.getSimpleName(), "checkForTestComplete");
		SLog.i(HttpBwPelronoProtocol.class.getSimpleName(), "isLatencyValidationSucceeded " + isLatencyValidationSucceeded);
		SLog.i(HttpBwPelronoProtocol.class.getSimpleName(), "isBwValidationSucceeded " + isBwValidationSucceeded);
		if (isLatencyValidationSucceeded && isBwValidationSucceeded) { isTesting = false; }
		else if (isLatencyValidationSucceeded && !Settings.getInstance().isTestOptionSelected("KEY_TEST_OPTION_BANDWIDTH")) isTesting = false;
		else if (isBwValidationSucceeded && !Settings.getInstance().isTestOptionSelected("KEY_TEST_OPTION_ICMP")) isTesting = false;
	}

	@Override
	public ArrayList<ErrorReport> getErrors() 
	{
		
		return m_errors;
	}

	@Override
	public ArrayList<ProtocolResult> getResults() 
	{
	
		return m_results;
	}
	

	/*----------------------- Private methods ------------------------------------*/
	
	private boolean singleLatencyExecution(ProtocolInterface aProtocol) 
	{
		
		// No network counts as a failure, which makes singleSample switch to the backup.
		if(!settings.getIsNetworkAvailable()){
			return false;
		}
		boolean success=false;
		
		try{
			
			aProtocol.setListener(mListner);

			aProtocol.singleSample(- 1);
			ArrayList<ProtocolResult> result = aProtocol.getResults();
			// A run succeeds only with a non-empty result list; its errors are copied only in that
			// case.
			if(result != null && result.size() != 0){
				for (ErrorReport error : aProtocol.getErrors())
				{
					m_errors.add(error);
				}

				for (ProtocolResult r : result)
				{
					m_results.add(r);
				}
				
				success=true;
			}else {
				SLog.d("latancyFailTest","result size 0 and result null");
			}
		}
		
		catch(Exception e) 
		{
			// Exceptions are swallowed here and reported to the caller as a false return.
			Log.w("NC","Failed to execute latency protocol: " + aProtocol.getClass().getName());
		}
		
		return success;
	}
	/**
	 * Prepares protocol's parameters and creates the underlying protocols
	 * 
	 * @param info - Test info
	 * @throws ProtocolException Throw to upper layer (i.e. initiator)
	 */
	private void processProtocolsParameters(ProtocolInfo info) throws ProtocolException
	{
		boolean useHttpsAsSourceForIcmpProbe = false;
		
		// Expected layout: 0 probe interval in ms, 1 host for the HTTP backup, 2 an extra backup
		// string, 3 the ICMP destination, 4 a Boolean choosing https.
		if (info.getProtocolParameters().length < 5)
		{
			Log.e("NC", "Invalid parameters. Failed to init DualBwLatencyProtocol. Expected 5 protocol parameters.");
			throw new ProtocolException("Invalid parameters. Failed to init protocol. bug572:2");
		}
		
		List<?> params = Arrays.asList(info.getProtocolParameters());
		try
		{
			m_latencyProbInterval = Long.valueOf(params.get(0).toString());
		
			m_bwProtocol = new HttpBwPelronoProtocol();
			
			m_latencyProtocol = new IcmpLatencyProtocol();
			m_latencyBackupProtocol = new HttpLatencyProtocol();
			
			//Set the protocols parameters
			String pingDest = params.get(1).toString();
			String latencyBackupStr = params.get(2).toString();
			String icmpDestination = params.get(3).toString();
			// A value that is not a Boolean throws ClassCastException, which the catch below turns
			// into a ProtocolException.
			useHttpsAsSourceForIcmpProbe = (Boolean)params.get(4);
		
			destination = useHttpsAsSourceForIcmpProbe?("https://"+pingDest):("http://"+pingDest);
			m_bwProtocolParams = new ProtocolInfo();
			m_latencyProtocolParams = new ProtocolInfo(icmpDestination);
			m_latencyBackupProtocolParams = new ProtocolInfo(destination, latencyBackupStr);
			
			m_bwProtocolParams.mDeadline = mDeadline;
			m_bwProtocol.setListener(mListner);
			m_latencyProtocol.setListener(mListner);
			m_latencyBackupProtocol.setListener(mListner);
		}
		
		catch(Exception e)
		{
			Log.e("NC","Failed to process  protocol parameters. Fatal error. Cannot  start this protocol. " + e.getMessage());
			throw new ProtocolException("Failed to process  protocol parameters. Fatal error. Cannot  start this protocol", e);
		}
	}
	/*----------------------------------------------------------------------*/

	@Override
	public String getDestination() {
		
		return destination.toLowerCase().replace("https://", "").replace("http://", "");
	}

	@Override
	public void requestStop() 
	{
		
		// Stops all three sub-protocols, then sets the flag the latency loop checks before each
		// probe.
		synchronized(this)
		{
			
		m_bwProtocol.requestStop();
		m_latencyProtocol.requestStop();
		m_latencyBackupProtocol.requestStop();
		stopRequested = true;
		}
	}

	@Override
	public void setDisplayResults(boolean displayResults)
	{
		//No need to do anything, partial results are not in use for this protocol
	}

	@Override
	public ProtocolResult getPartialResults() 
	{
		// No partial results are produced, so this always returns null.
		return null;
	}

	@Override
	public StatusUpdate getInitialStatus() 
	{
		// Reports download as the first activity, matching singleSample, which runs the download
		// before latency.
		return new StatusUpdate(StatusUpdate.ACTIVE_DOWNLOAD, true);
	}

}
