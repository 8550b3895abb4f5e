/*
 * Pings a destination once per sample through PingUtil, using a destination and packet size read
 * at init, and keeps the outcome as either one result or one error for the caller to fetch. Call
 * init before singleSample, and set a listener too while display is on, since each stored result
 * is also pushed to it as a latency progress update. Each singleSample clears the previous
 * sample's errors and results, so getErrors and getResults only reflect the latest sample.
 * requestStop sets a volatile flag that singleSample resets when it starts.
 */
package com.pelrono.protocols.icmp;

import android.util.Log;

import com.pelrono.common.SLog;
import com.pelrono.common.configuration.Constants;
import com.pelrono.exception.ProtocolException;
import com.pelrono.nce.IState;
import com.pelrono.nce.ui.components.ProgressUpdate;
import com.pelrono.nce.ui.components.StatusUpdate;
import com.pelrono.protocols.contract.ErrorReport;
import com.pelrono.protocols.contract.ProtocolInfo;
import com.pelrono.protocols.contract.ProtocolInterface;
import com.pelrono.protocols.contract.ProtocolResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;

/**
 * This class implements ICMP latency tests using the native phone ping
 * utilities.
 * 
 */
public class IcmpLatencyProtocol implements ProtocolInterface {

	/**
	 * Taken from the first protocol parameter through toString and passed unchanged to the ping
	 * command.
	 */
	private String m_destination;
	ArrayList<ErrorReport> m_errors = new ArrayList<ErrorReport>();
	ArrayList<ProtocolResult> m_results = new ArrayList<ProtocolResult>();
	/**
	 * Stays at the default unless exactly two protocol parameters are given.
	 */
	private int m_packetSize = Constants.DEFAULT_PACKET_SIZE;
	private volatile boolean stopRequested = false;
	private IState mListner = null;
	/**
	 * Gates the listener update in singleSample; init sets it back to true, so
	 * setDisplayResults(false) only holds if called after init.
	 */
	private volatile boolean isDisplay= true;
	/**
	 * Lock shared by singleSample's reset and requestStop for the stop flag.
	 */
	private Object m_sync = new Object();

	/**
	 * Sets the parameters of the protocol.
	 * 
	 * @parameter params - ProtocolInfo object which holds the protocol
	 *            execution parameters.
	 * 
	 */

	public void init(ProtocolInfo params) throws ProtocolException {
		Log.i("NC", "[IcmpLatencyProtocol]: *************ICMP LATENCY BURST PROTOCOL INIT*********************.");
		if (params == null) {
			Log.e("NC", "Invalid parameters. Failed to init IcmpLatencyProtocol.");
			throw new ProtocolException("Invalid parameters. Failed to init protocol. bug572:5");
		}
		processProtocolsParameters(params);
		isDisplay= true;
	}

	public void setListener(IState listener) {
		mListner = listener;

	}

	/**
	 * Executes a single ICMP round latency test.
	 */

	public void singleSample(int sequence) throws ProtocolException {

		synchronized (m_sync) {
			// Clearing the flag here means a stop requested before this sample began does not
			// carry over into it.
			stopRequested = false;
			m_errors.clear();
			m_results.clear();
		}
		// PingUtil returns null on any failure: process error, unexpected output, or too few
		// output lines.
		ProtocolResult result = new PingUtil().ping(m_destination, m_packetSize);

		SLog.d("latancyFailTest", "sample: " + result);
		// A failed ping records one error and returns without a result or UI update.
		if (result == null) {
			synchronized (m_errors) {
				m_errors.add(new ErrorReport(new Date(), true, "Failed to Ping destination", new ProtocolException("Ping failed")));
				return;
			}
		}
		if (!stopRequested) {
			synchronized (m_sync) {
				if (stopRequested) {
					return;
				}
			}
		}

		synchronized (m_results) {
			m_results.add(result);
		}
		if (isDisplay) {
			mListner.updateUi(new ProgressUpdate(ProgressUpdate.TYPE_LATENCY, result.mRoundTripTime, result.mLossPercent, true));
		}
	}

	public int test() {
		try {
			ProtocolResult result = new PingUtil().ping(m_destination, Constants.DEFAULT_PACKET_SIZE);
			// A reply showing 100% loss counts as a failed test, as does a null result; the
			// configured packet size is not used here.
			if (result == null || result.mLossPercent == 100) {
				return 0;
			}
			return 1;
		} catch (Exception e) {
			Log.e("ping test", "Test protocol has failed." + e.getMessage());
			return 0;
		}
	}

	public ArrayList<ErrorReport> getErrors() {
		synchronized (m_errors) {
			// Returns the live list, which the next singleSample clears.
			return m_errors;
		}
	}

	public ArrayList<ProtocolResult> getResults() {
		synchronized (m_results) {
			return m_results;
		}
	}

	public String getDestination() {
		return m_destination;
	}

	/**
	 * Signal to stop execution of the latency probe.
	 */
	public void requestStop() {
		if (!stopRequested) {
			synchronized (m_sync) {
				stopRequested = true;
			}
		}
	}

	public StatusUpdate getInitialStatus() {
		return new StatusUpdate(StatusUpdate.ACTIVE_LATENCY, true);
	}

	public void setDisplayResults(boolean isDisplay) {
		synchronized (this) {
			this.isDisplay = isDisplay;
		}

	}

	private void processProtocolsParameters(ProtocolInfo params) throws ProtocolException {
		if (params.getProtocolParameters().length < 1) {
			Log.e("NC", "Invalid parameters. Failed to init IcmpLatencyProtocol. Expected 1 protocol parameters.");
			throw new ProtocolException("Invalid parameters. Failed to init protocol. bug572:6");
		}
		m_destination = params.getProtocolParameters()[0].toString();
		if (params.getProtocolParameters().length == 2) {
			// The second parameter must be an Integer for this cast; with three or more parameters
			// it is skipped and the default size stays.
			m_packetSize = (Integer) params.getProtocolParameters()[1];
		}
	}

	public ExecutorService getExecutorService() {
		return null; // Currently not in use by this protocol.
	}

	@Override
	public ProtocolResult getPartialResults() {
		// not in use
		return null;
	}

}
