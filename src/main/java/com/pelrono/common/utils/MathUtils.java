/*
 * Small statistics over lists of long samples compared against a limit: share at or above it,
 * average below it, median, and a max over ints. The -1 sentinel from Constants serves both as an
 * invalid limit on input and as the invalid result on output.
 */
package com.pelrono.common.utils;

import android.util.Log;

import com.pelrono.common.configuration.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class MathUtils {
	public static final int MAX_PERCENTAGE = 100;

	public static int getPercentageAboveLimit(final ArrayList<Long> valuesArray, final double limit, final int totalSamples) {
		if(limit == Constants.INITIAL_NOT_VALID_VALUE || valuesArray.size() == 0) return MAX_PERCENTAGE;
		// Samples missing from the list count as above the limit; e.g. totalSamples 10, list [5,
		// 50, 200], limit 100: 7 missing plus 1 gives 8, so 80 percent.
		int occurrencesAboveLimit = totalSamples - valuesArray.size();
		for(long i : valuesArray) if(i >= limit) occurrencesAboveLimit++;
		return Math.round(((float)occurrencesAboveLimit / totalSamples) * MAX_PERCENTAGE);
	}

	public static int getAverageUnderLimit(final ArrayList<Long> valuesArray, final double limit) {
		if(limit == Constants.INITIAL_NOT_VALID_VALUE || valuesArray.size() == 0) return (int)Constants.INITIAL_NOT_VALID_VALUE;
		int sum = 0;
		int amountUnder = 0;
		for(long i : valuesArray){
			if(i < limit) {
				// The running total is kept as an int, so each long sample is narrowed into it.
				sum = (int)(sum + i);
				amountUnder++;
			}
		}
		
		return Math.round((float)sum/amountUnder);
	}

	/**
	 * Needs at least one argument; an empty call fails at values[0].
	 */
	public static int max(final int ... values) {
		int maxVal = values[0];
		for(int i =0; i < values.length; ++i){
			if(values[i] > maxVal) {
				maxVal = values[i];
			}
		}
		
		
		return maxVal;				
	}

	public static Long calculateMedian(final ArrayList<Long> samplesArray) {
		if(samplesArray.size() == 0) {
			if(Constants.IS_DEV_MODE) Log.d(Constants.TAG, "[MathUtils]: Got an empty list. Cannot calculate median");
			return Constants.INITIAL_NOT_VALID_VALUE;	
		}
		
		// Sorts the caller's list in place. An even count averages the two middle values with
		// integer division: [1, 2] gives (1 + 2) / 2 = 1.
		Collections.sort(samplesArray);
		if(samplesArray.size() % 2 == 1) {
			return samplesArray.get((samplesArray.size() + 1) / 2 - 1);
		}
		
		return (samplesArray.get(samplesArray.size() / 2 - 1) + samplesArray.get(samplesArray.size() / 2)) / 2;
	}

}
