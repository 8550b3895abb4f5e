/*
 * Probes a silent destination, picked at random by Settings, with ICMP and reports the round-trip
 * times over HTTP. executeAdvancedMeasurement resets the results map, runs execute for 64- and
 * 1024-byte packets, sums their loss counts and passes the total to sendResults. sendResults sends
 * one GET per packet size with date, location, carrier, signal strength, loss count and the
 * comma-joined round-trip times. The results map is state shared by execute and sendResults, so
 * sending must follow both execute calls. Every failure is logged and swallowed.
 */
package com.pelrono.protocols.advance;

import android.util.Log;

import com.pelrono.exception.ProtocolException;
import com.pelrono.hardware.DeviceInfo;
import com.pelrono.nce.Settings;
import com.pelrono.protocols.contract.ProtocolInfo;
import com.pelrono.protocols.contract.ProtocolResult;
import com.pelrono.protocols.icmp.IcmpLatencyProtocol;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AdvancedMeasurements {

	/**
	 * Packet sizes in probe order; executeAdvancedMeasurement reads indices 0 and 1, so the list
	 * must keep at least two entries.
	 */
	private final static ArrayList<Integer> m_packetSizeArray = new ArrayList<Integer>(){

		private static final long serialVersionUID = 1L;

		{
			add(new Integer(64));
			add(new Integer(1024));
		}
	};

	/**
	 * Packet size to recorded round-trip times; null until executeAdvancedMeasurement runs.
	 */
	HashMap<Integer, ArrayList<Integer>>  m_latencyResults = null;

	/**
	 * execute loops NUM_OF_SAMPLES/2, so 5 samples per packet size and 10 in all.
	 */
	private final int NUM_OF_SAMPLES = 10;

    /**
     * Formats in the device's default time zone with no offset in the output.
     */
    SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	private IcmpLatencyProtocol m_protocol = null;
	
	private Settings settings = null;
	
	private  DeviceInfo deviceInfo = null;
	

	public AdvancedMeasurements() {
		Log.i("NC", "[AdvancedMeasurements]: -----------------INITIALIZING ADVANCED MEASUREMENTS---------------.");
		// One protocol object is reused and re-initialised for each packet size.
		m_protocol = new IcmpLatencyProtocol();
		settings = Settings.getInstance();
		deviceInfo = DeviceInfo.getInstance();
	}

	public void executeAdvancedMeasurement() {
		Log.i("NC", "[AdvancedMeasurements]: -----------------Executing Advanced Measurement.-------------------");
		try {
			String randomSilentDestination = settings.getRandomSilentDestination();
			
			m_latencyResults = new HashMap<Integer, ArrayList<Integer>>();
			// The loss count is summed over both sizes, so both requests report the total: 1 loss
			// at 64 and 2 at 1024 send losscount=3 twice.
			int lossCount = 0;
			
			lossCount += execute(m_packetSizeArray.get(0), randomSilentDestination);
			lossCount += execute(m_packetSizeArray.get(1), randomSilentDestination);
			
			sendResults(lossCount, randomSilentDestination);			
			
		} catch (Exception e) {
			Log.e("NC", "Failed to execute advanced Measurements. " + e.getMessage());
		}

	}

	private int execute(Integer packetSize, String address) throws ProtocolException {
		Log.d("NC", String.format("[AdvancedMeasurements]: Executing ICMP with address = %s packet size = %s", address, packetSize));
		
		ArrayList<ProtocolResult> measurement = null;
		m_protocol.init(new ProtocolInfo(new Object[] { address, packetSize }));
		m_protocol.setDisplayResults(false);
		// Starts a fresh list for this size, replacing any earlier one.
		m_latencyResults.put(packetSize, new ArrayList<Integer>());
		int lossCount = 0;

		for (int i = 0; i < NUM_OF_SAMPLES/2; i++) {
			
			m_protocol.singleSample(-1);
			measurement = m_protocol.getResults();
			
			// A null result list counts as neither a loss nor a latency.
			if (measurement != null) {
				for (ProtocolResult value : measurement) {
					// Every result in the list counts: a lossy one adds one loss and its
					// round-trip time is dropped; any other one adds its round-trip time.
					if (value.mLossPercent > 0) {
						lossCount +=1;
						
					} else {
						m_latencyResults.get(packetSize).add(value.mRoundTripTime);
					}
				}
			}
		}		
		
		return lossCount;
	}

	private void sendResults(int lossCount, String address) {
		try {
			String carrierName = deviceInfo.getCarrierName();
			// A null carrier name is sent as "NA".
			carrierName = (carrierName != null) ? carrierName : "NA";
			
			// Latitude and longitude stay 0 when no location is available.
			double latitude = 0;
			double longitude = 0;
			
			if (deviceInfo.getLocation() != null) {
				latitude = deviceInfo.getLocation().getLatitude();
				longitude = deviceInfo.getLocation().getLongitude();
			}
			
	        String dateString = DATE_FORMATTER.format(new Date());			

	    	// HashMap iteration order is unspecified, so the order of the two requests is not
	    	// fixed.
	    	for (Integer packetSize: m_latencyResults.keySet()) {
	    		StringBuffer sb = new StringBuffer();	
				for(Integer latencyResult: m_latencyResults.get(packetSize)) {
					sb.append(latencyResult + ",");
				}
				// Removes the trailing comma, so "12,15,13," becomes "12,15,13"; an empty list
				// sends an empty latencyresults value.
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.lastIndexOf(","));
				}

	    		// Only the carrier name and address are URL-encoded; the other values go into the
	    		// query as formatted.
	    		String urlString = String.format("http://%s/?dateclient=%s&latitude=%s&longitude=%s&networkoperator=%s&signalstrength=%s&address=%s&latencypacketsize=%s&losscount=%s&latencyresults=%s", 
	    				"measurements-service.example", dateString, latitude, longitude, URLEncoder.encode(carrierName, "UTF-8"), deviceInfo.getSignalStrength(), URLEncoder.encode(address, "UTF-8"), packetSize, lossCount, sb.toString()); 
				Log.d("NC", "Sending results to: " + urlString);
				
				URL url = new URL(urlString);
				
	            HttpURLConnection con = (HttpURLConnection) url.openConnection();
	            // Connect and read each wait up to 60 seconds.
	            con.setConnectTimeout(60000);
	            con.setReadTimeout(60000);
	            con.setRequestMethod("GET");
	        
	            con.connect();
	            // Opening and closing the input stream completes the request; the response body is
	            // not read.
	            con.getInputStream().close();
	    	}
			
		} catch (Exception e) {
			Log.e("NC", "Failed to send results to the Advanced Measurements Service. " + e.getMessage());
		}
	}


}
