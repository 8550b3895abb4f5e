/*
 * Measures HTTP latency against a server and port given at init by timing repeated GET requests
 * for a fixed file. The base class's singleSample calls executeProbe and turns the timings into a
 * result. Each iteration opens a new connection; failed iterations add no timing, so the returned
 * list can be shorter than requested. Probing ends early when Settings reports no network or once
 * requestStop has been called; this class never resets the flag, so after requestStop every later
 * executeProbe returns an empty list.
 */
package com.pelrono.protocols.latency;

import android.util.Log;

import com.pelrono.exception.ProtocolException;
import com.pelrono.nce.Settings;
import com.pelrono.nce.ui.components.StatusUpdate;
import com.pelrono.protocols.contract.ProtocolInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class HttpLatencyPelronoProtocol extends LatencyProtocolBase {

	/**
	 * First protocol parameter, used as the host part of the probe URL.
	 */
	private String m_pelronoDestinationServer = null;
	/**
	 * Second protocol parameter, kept as a string and put after the colon in the URL.
	 */
	private String m_pelronoDestinationPort = null;
	private volatile boolean requestStop = false;
	/**
	 * Singleton whose network availability flag is checked before and on every probe iteration.
	 */
	private Settings settings = null;

	public HttpLatencyPelronoProtocol() {
		settings = Settings.getInstance();
	}

	/**
	 * Always reports the protocol as usable; no test request is made.
	 * 
	 * @return an integer , representing that the test has succeeded or not.
	 */
	public int test() {
		// Returns 1 without making a request.
		return 1;
	}

	@Override
	protected ArrayList<Long> executeProbe(int NumOfIterations) {
		HttpURLConnection urlConnection = null;
		InputStream stream = null;
		URL url;
		ArrayList<Long> speedResults = new ArrayList<Long>();
		if (!settings.getIsNetworkAvailable()) {
			// No network means an empty list of timings for the caller.
			return speedResults;
		}
		try {

			// A malformed server or port string throws MalformedURLException, an IOException
			// caught below, and an empty list is returned.
			url = new URL("http://" + m_pelronoDestinationServer + ":" + m_pelronoDestinationPort + "/binary_1.out");
			Log.d("NC", "[HttpLatencyPelronoProtocol]: Connecting to " + url.toString());
			// Network and stop flag are checked before each iteration, so a stop takes effect at
			// the next request.
			for (int i = 0; (settings.getIsNetworkAvailable()&& !requestStop && i < NumOfIterations); i++) {
				try {
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(60 * 1000);
					urlConnection.setReadTimeout(60 * 1000);
					urlConnection.setRequestMethod("GET");
					urlConnection.connect();
					// The timing starts after connect() returns, so it covers only the wait for
					// getInputStream(), not connection setup.
					long startTime = System.currentTimeMillis();
					stream = urlConnection.getInputStream();
					long endTime = System.currentTimeMillis();
					speedResults.add(endTime - startTime);
					stream.close();
				} catch (SocketTimeoutException e) {
					Log.e("NC", "Failed to get input strem. Socket timeout. " + e.getMessage());
				} catch (Exception e) {
					Log.e("NC", "Failed to downlod small file. will continue to the next iteration. " + e.getMessage());
				}
			}

			Log.d("NC", "[HttpLatencyPelronoProtocol]: Finished download small file");

		} catch (IOException e) {
			Log.e("NC", "Failed to define url. " + e.getMessage());
		}
		return speedResults;
	}

	@Override
	protected void processProtocolsParameters(ProtocolInfo params) throws ProtocolException {
		// Parameters beyond the second are ignored.
		if (params.getProtocolParameters().length < 2) {
			Log.e("NC", "Invalid parameters. Failed to init HttpLatencyPelronoProtocol. Expected 2 protocol parameters.");
			throw new ProtocolException("Invalid parameters. Failed to init protocol. bug572:8");
		}
		m_pelronoDestinationServer = params.getProtocolParameters()[0].toString();
		m_pelronoDestinationPort = params.getProtocolParameters()[1].toString();

	}

	public void setDisplayResults(boolean isDisplayResults) {

	}

	@Override
	public void requestStop() {
		// Also sets the volatile flag under the instance lock.
		synchronized (this) {
			requestStop = true;
		}

	}

	@Override
	public StatusUpdate getInitialStatus() {
		return new StatusUpdate(StatusUpdate.ACTIVE_LATENCY, true);
	}

	public ExecutorService getExecutorService() {
		return null; // Currently not in use by this protocol.
	}

}
