/*
 * Composes the HTML body of a results message for one executed poll and returns it as a
 * StringBuilder that the caller can extend. Three fixed introductory paragraphs come first. A
 * results table follows with the latency, packet loss and download figures from the poll's
 * summary, each replaced by "Not Available" when it holds -1. Last comes a general-info table with
 * location, destination, duration, current time, connection, carrier, OS version and device model.
 */
package com.pelrono.ntx;

import com.pelrono.hardware.DeviceInfo;
import com.pelrono.oauth.Util;
import com.pelrono.protocols.contract.ExecutedPollInfo;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;

public class ReportBuilder {
	/**
	 * The destination and device strings are inserted as given, without HTML escaping;
	 * executedPollInfo and its result summary must be non-null.
	 */
	public static StringBuilder build(ExecutedPollInfo executedPollInfo, String destination){
		// Two-decimal format with '.' as separator in every locale, so Float.valueOf can also
		// parse its output back.
		DecimalFormat dFormat = new DecimalFormat ("0.00");  
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator ('.');
        dFormat.setDecimalFormatSymbols (otherSymbols);
        DeviceInfo deviceData = DeviceInfo.getInstance();
        StringBuilder message = new StringBuilder();
        
        message.append("<p>Thank you for using Micro Focus Network Capture Express version 3.0.</p>");
        message.append("<p>The attached .ntx file contains the recorded network conditions of your network monitor test performed by Network Capture Express.</p>");
        message.append("<p>Micro Focus Network Virtualization enables you to measure and record network latency, packet loss, and downstream bandwidth to any addressable domain or IP address. The recorded network conditions can be imported and replayed by any Micro Focus Network Virtualization product in order to simulate the real network conditions during application performance testing.</p>"); 
        message.append("<p><b>Results</b></p>");
        
        message.append("<table>");
        
        // -1 marks a missing value; any other value, including 0, is shown.
        if(executedPollInfo.mResultSummary.mLatencyAverage != -1){
        	message.append("<tr><td>Average round trip latency:</td><td>&nbsp;</td><td>" + executedPollInfo.mResultSummary.mLatencyAverage + " ms</td></tr><br/>");
        }
        else{
        	message.append("<tr><td>Average round trip latency:</td><td>&nbsp;</td><td>Not Available</td></tr><br/>");
        }
        if(executedPollInfo.mResultSummary.mLatencyMinimum != -1){
        	message.append("<tr><td>Minimum round trip latency:</td><td>&nbsp;</td><td>" + executedPollInfo.mResultSummary.mLatencyMinimum + " ms</td></tr><br/>");
        }
        else{
        	message.append("<tr><td>Minimum round trip latency:</td><td>&nbsp;</td><td>Not Available</td></tr><br/>");
        }
        if(executedPollInfo.mResultSummary.mLatencyMaximum != -1){
        	message.append("<tr><td>Maximum round trip latency:</td><td>&nbsp;</td><td>" + executedPollInfo.mResultSummary.mLatencyMaximum + " ms</td></tr><br/>");
        }
        else{
        	message.append("<tr><td>Maximum round trip latency:</td><td>&nbsp;</td><td>Not Available</td></tr><br/>");
        }
        if(executedPollInfo.mResultSummary.mLoss != -1){
        	// Loss is first formatted to two decimals (3.456 gives "3.46"), parsed back to a float
        	// and then passed to Util.round with 1. The '.' separator keeps that parse working in
        	// locales that use a comma.
        	message.append("<tr><td>Average packet loss:</td><td>&nbsp;</td><td>" + Util.round(Float.valueOf(dFormat.format(executedPollInfo.mResultSummary.mLoss)), 1) + "%</td></tr><br/>");
        }
        else{
        	message.append("<tr><td>Average packet loss:</td><td>&nbsp;</td><td>Not Available</td></tr><br/>");
        }
        // Tests == -1 with swapped branches; the outcome matches the other rows.
        if(executedPollInfo.mResultSummary.mDownloadAverage == -1){
        	message.append("<tr><td>Average download:</td><td>&nbsp;</td><td>Not Available</td></tr><br/>");
        }
        else{
        	// Download figures go through the two-decimal format, so 12.3 shows as "12.30 Mbps".
        	message.append("<tr><td>Average download:</td><td>&nbsp;</td><td>" + dFormat.format(executedPollInfo.mResultSummary.mDownloadAverage) + " Mbps</td></tr><br/>");
        }
        if(executedPollInfo.mResultSummary.mDownloadMinimum != -1){
        	message.append("<tr><td>Minimum download:</td><td>&nbsp;</td><td>" + dFormat.format(executedPollInfo.mResultSummary.mDownloadMinimum) + " Mbps</td></tr><br/>");
        }
        else{
        	message.append("<tr><td>Minimum download:</td><td>&nbsp;</td><td>Not Available</td></tr><br/>");
        }
        if(executedPollInfo.mResultSummary.mDownloadMaximum != -1){
        	message.append("<tr><td>Maximum download:</td><td>&nbsp;</td><td>" + dFormat.format(executedPollInfo.mResultSummary.mDownloadMaximum) + " Mbps</td></tr><br/>");
        }
        else{
        	message.append("<tr><td>Maximum download:</td><td>&nbsp;</td><td>Not Available</td></tr><br/>");
        }
        message.append("</table><br/><br/>");
        message.append("<p><b>General Info</b><p>");
        message.append("<table>");
        message.append("<tr><td>Source coordinates:</td><td>&nbsp;</td>");
        // Coordinates here are latitude first, for example "(52.52, 13.40)"; getLocation is called
        // again for each part.
        if(deviceData.getLocation() != null){
        	message.append("<td>(" + dFormat.format(deviceData.getLocation().getLatitude()) +
    			", " +
    			dFormat.format(deviceData.getLocation().getLongitude()) +
    			")</td></tr><br/>");
        }
        else{
        	message.append("<td>Location service N/A</td></tr><br/>");
        }
        
        
        // The destination comes from the parameter, not from the poll.
        message.append("<tr><td>Destination: " + destination + "</td></tr><br/>");
        
        // Durations under a minute show truncated seconds, so 45500 ms gives "45sec"; longer ones
        // show truncated minutes, so 150000 ms gives "2min".
        if (executedPollInfo.mExecutionDurationInMilliseconds < 60000)
        	message.append("<tr><td>Duration: " + (int) (executedPollInfo.mExecutionDurationInMilliseconds / (float) 1000) + "sec</td></tr><br/>");
        else
        	message.append("<tr><td>Duration: " + (int) (executedPollInfo.mExecutionDurationInMilliseconds / (float) 60000) + "min</td></tr><br/>");
        // Shows the time the report is built, in the default locale's short date-time style.
        message.append("<tr><td>Date and time: " + DateFormat.getInstance().format(new Date()) + "</td></tr><br/>");
        message.append("<tr><td>Connection: " + executedPollInfo.mNetworkUsed + "</td></tr><br/>");
        message.append("<tr><td>Carrier: " + deviceData.getCarrierName() + "</td></tr><br/>");
        message.append("<tr><td>OS: Android v" + DeviceInfo.getAndroidVersion() + "</td></tr><br/>");
        message.append("<tr><td>Device model: " + DeviceInfo.getPhoneModel() + "</td></tr><br/>");
        message.append("</table>");
        
        return message;
	}
}
