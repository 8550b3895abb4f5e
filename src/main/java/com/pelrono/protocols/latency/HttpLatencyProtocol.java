package com.pelrono.protocols.latency;

import android.util.Log;

import com.pelrono.exception.ProtocolException;
import com.pelrono.nce.ui.components.StatusUpdate;
import com.pelrono.protocols.contract.ProtocolInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Measures HTTP HEAD latency against the URL given as the first protocol parameter.
 */
public class HttpLatencyProtocol extends LatencyProtocolBase {

	private volatile boolean requestStop = false;
	private String m_urlString = null;
	/**
	 * Used for both the connect and the read timeout.
	 */
	private final int PING_CONNECTION_TIMEOUT = 6 * 1000;

	/**
	 * this method provides a test to check if the whole protocol is getting the data as expected. it's executing a single request , a single time, with no computational parts. meant for checking the parameters and the targeted server capability to run
	 * the requested test.
	 * 
	 * @return an integer , representing that the test has succeeded or not.
	 */
	public int test() {
		Log.i("NC", "[HttpLatencyPelronoProtocol]: Test Protocol...");
		try {

			URL url = new URL(m_urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(PING_CONNECTION_TIMEOUT);
			// Succeeds if a connection opens within 6 seconds. No response is read.
			urlConnection.connect();
			urlConnection.disconnect();
			return 1;
		} catch (Exception e) {
			Log.e("NC", "Protocol Test Failed. " + e.getMessage());
			return 0;
		}
	}

	/**
	 * A stop, asked for or set by a socket timeout, ends the probes of the sample it came in.
	 */
	@Override
	public void singleSample(int round) throws ProtocolException {
		requestStop = false;
		super.singleSample(round);
	}

	@Override
	protected ArrayList<Long> executeProbe(int NumOfIterations) {
		HttpURLConnection urlConnection = null;
		InputStream stream = null;
		URL url;
		ArrayList<Long> speedResults = new ArrayList<Long>();
		try {

			Log.d("NC", "[HttpLatencyProtocol]: Connecting to " + m_urlString.toString());
			url = new URL(m_urlString);
			for (int i = 0; i < NumOfIterations && !requestStop; i++) {
				try {
					Log.d("NC", "[HttpLatencyProtocol]: try " + m_urlString.toString());
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(PING_CONNECTION_TIMEOUT);
					urlConnection.setReadTimeout(PING_CONNECTION_TIMEOUT);
					urlConnection.setRequestMethod("HEAD");
					urlConnection.connect();
					// Timing starts after connect(), so it covers sending the HEAD request and
					// receiving the response headers, not the TCP connect.
					long startTime = System.currentTimeMillis();
					Log.d("NC", "[HttpLatencyProtocol]: try start" + startTime);
					stream = urlConnection.getInputStream();
					long endTime = System.currentTimeMillis();
					// Dividing by 1000 makes any sub-second time log as 0.
					Log.d("NC", "[HttpLatencyProtocol]: try stop" + (endTime - startTime) / 1000);
					speedResults.add(endTime - startTime);
					stream.close();
				} catch (SocketTimeoutException e) {
					Log.e("NC", "Failed to get input strem. Socket timeout. " + e.getMessage());
					requestStop();
				} catch (Exception e) {
					// A failed iteration adds no entry, so the list can be shorter than
					// NumOfIterations or empty.
					Log.e("NC", "Failed to downlod small file. will continue to the next iteration. " + e.getMessage());
				}
			}

			Log.d("NC", "[HttpLatencyProtocol]: Finished download small file");

		} catch (IOException e) {
			Log.e("NC", "Failed to define url. " + e.getMessage());
		}
		System.out.println(speedResults);
		Log.d("NC", "[HttpLatencyProtocol]: speedResults: " + speedResults);
		return speedResults;
	}

	@Override
	protected void processProtocolsParameters(ProtocolInfo params) throws ProtocolException {
		if (params.getProtocolParameters().length < 1) {
			Log.e("NC", "Invalid parameters. Failed to init HttpLatencyProtocol. Expected 1 protocol parameters.");
			throw new ProtocolException("Invalid parameters. Failed to init protocol. bug572:7");
		}
		m_urlString = params.getProtocolParameters()[0].toString();

	}

	/**
	 * Display settings have no effect on this protocol.
	 */
	public void setDisplayResults(boolean isDisplayResults) {

	}

	@Override
	public void requestStop() {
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
