/*
 * Small static helpers: an API level check, time formatting, rounding delegated to ArcView, and
 * readable names for status-update codes.
 */
package com.pelrono.oauth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import android.os.Build;

import com.pelrono.nce.ui.components.ArcView;
import com.pelrono.nce.ui.components.StatusUpdate;

/**
 * General helpers shared by the UI, the protocols and the report.
 */
public class Util {

	public static boolean isLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Epoch times and durations alike, as hours:minutes:seconds.millis (UTC).
	 */
	public static String getTime(long millis) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps the digits ASCII.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
		// Formatting in UTC keeps durations free of the device's time zone. For example, 61500 ms
		// gives "00:01:01.500". HH is the hour of the day, so 25 hours (90000000 ms) shows as
		// "01:00:00.000".
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	public static float round(float value, int decimals) {
		return ArcView.round(value, decimals);
	}

	public static String getStatusString(byte type) {
		switch (type) {
		case StatusUpdate.ACTIVE_LATENCY:
			return "ACTIVE_LATENCY";
		case StatusUpdate.ACTIVE_UPLOAD:
			return "ACTIVE_UPLOAD";
		case StatusUpdate.ACTIVE_DOWNLOAD:
			return "ACTIVE_DOWNLOAD";
		case StatusUpdate.DOWNLOAD_FAILED:
			return "DOWNLOAD_FAILED";
		case StatusUpdate.ESTIMATION_FINISH:
			return "ESTIMATION_FINISH";
		case StatusUpdate.ONE_THREAD_FINISH:
			return "ONE_THREAD_FINISH";
		default:
			// A code with no case is shown raw; for example, 42 gives "UNKNOWN(42)".
			return "UNKNOWN(" + type + ")";
		}
	}
}
