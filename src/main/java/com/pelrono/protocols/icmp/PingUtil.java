package com.pelrono.protocols.icmp;

import android.util.Log;

import com.pelrono.protocols.contract.ProtocolResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * This Class implements ICMP ping on the Android platform
 * 
 *
 */
public class PingUtil {

	private Runtime runtime = null;

	public PingUtil() {
		runtime = Runtime.getRuntime();
	}

	/**
	 * Runs one ping with a 6 second reply wait. Returns null instead of throwing on any failure.
	 */
	public ProtocolResult ping(String destination, int packetSize) {

		Process ping = null;
		try {
			// the destination is passed as one argument of its own
			ping = runtime.exec(new String[] { "ping", "-W", "6", "-c", "1", "-s", String.valueOf(packetSize), destination });
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(ping.getInputStream()), 8 * 1024);
			BufferedReader stdError = new BufferedReader(new InputStreamReader(ping.getErrorStream()), 8 * 1024);
			String line;
			ProtocolResult result = new ProtocolResult(new Date(), ProtocolResult.TYPE_LATENCY);
			// set once a full loss or a round trip time has been read
			boolean isResultParsed = false;
			byte lineCount = 0;
			while ((line = stdInput.readLine()) != null) {
				// One read line can hold several carriage-return separated segments. Each segment
				// is parsed and counted as its own line.
				String[] arry = line.split("\r");
				for (byte i = 0; i < arry.length; i++) {
					line = arry[i];
					Log.i("NC", "line " + lineCount + ": " + line);
					if (line.startsWith("1 packets transmitted")) {
						if (line.contains("received, 0% packet loss")) {
							result.mLossPercent = 0;
						} else if (line.contains("received, 100% packet loss")) {
							result.mLossPercent = 100;
							isResultParsed = true;
						} else {
							// Any loss figure other than 0% or 100% makes the whole ping return
							// null.
							throw new Exception("unexpected ping output: " + line);
						}
					} else if (line.startsWith("rtt min/avg/max/mdev")) {
						// For "rtt min/avg/max/mdev = 12.6/13.0/14.1/0.5 ms", this leaves "
						// 12.6/13.0/...", and the text before the first slash, 12.6, is rounded to
						// 13.
						line = line.substring(22);

						int firstIndex = line.indexOf("/");
						String avgMs = line.substring(0, firstIndex);
						// The time is taken only while mLossPercent is 0, which the 0% summary
						// line sets.
						if (result.mLossPercent == 0) {
							result.mRoundTripTime = Math.round(Float.parseFloat(avgMs));
							isResultParsed = true;
						}
					}
					lineCount++;
				}
			}
			// a parsed result and enough output lines are required
			if (!isResultParsed || lineCount < 5) {
				throw new Exception("ping output line count: " + lineCount);
			}

			ping.getInputStream().close();
			ping.getErrorStream().close();
			ping.getOutputStream().close();
			stdInput.close();
			stdError.close();

			return result;
		} catch (Exception e) {
			Log.w("NC", "Unexpected result. Running os ping command fail.", e);
			// ends the process and closes its streams
			if (ping != null)
				ping.destroy();
			return null;
		}

	}

}
