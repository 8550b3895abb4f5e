/*
 * Process-wide singleton holding test settings: a fixed list of five durations, choices persisted
 * in the activity's private SharedPreferences, and in-memory flags for test running, network
 * availability and connection security. getInstance creates it lazily. init must run with an
 * Activity before any preference-backed method, because init loads the silent destination list,
 * picks a date format and binds sharedPrefs. Getters and setters lock on the instance, so flags
 * written on one thread are seen by the others.
 */
package com.pelrono.nce;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelrono.common.SLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

	public class Settings  {
		
		public static final String KEY_TEST_OPTION_BANDWIDTH = "KEY_TEST_OPTION_BANDWIDTH";
		public static final String KEY_TEST_OPTION_ICMP = "KEY_TEST_OPTION_ICMP";
		public static final String KEY_DURATION = "KEY_DURATION";
		public static final String KEY_EULA = "KEY_EULA";
		private SharedPreferences sharedPrefs = null;
		
		private CharSequence[] silentDestinations;
		
		private static Settings settings;
		private ArrayList<Duration> durationOptions = null;
		
		public boolean isSplashBeenShown = false;
		public DateFormat mDateFormat = null;
		
		private boolean isTestRunning = false;
		private boolean isNetworkAvailable = false;
		private boolean mEulaShownBefore = false;
		

		private boolean isConnectionSecure = false;
		
		private Random rand = null;
		
		 
		private String TAG = "Settings";
		
		private Settings(){
			
			// Options are indexed 0 to 4, and the stored KEY_DURATION preference is an index into
			// this list; for example, 3 means 5 Minutes, 300000 ms.
			this.durationOptions = new ArrayList<Duration>();
			//value holds the number of milliSec of this option
			durationOptions.add(new Duration("1 Minute", 60*1000, false));
			durationOptions.add(new Duration("2 Minutes", 2*60*1000 , false));
			durationOptions.add(new Duration("3 Minutes", 3*60*1000 , false));
			durationOptions.add(new Duration("5 Minutes", 5*60*1000 , false));
			durationOptions.add(new Duration("15 Minutes", 15*60*1000 , false));
			
			rand = new Random();
		}
		
		public static Settings getInstance(){
			if (settings == null) settings = new Settings();
						
			return settings;
		}
		
		public void init(Context context)
		{
			silentDestinations = context.getResources().getTextArray(R.array.silent_destinations);
			// Uses the system date pattern when one is set; a null or empty pattern falls back to
			// the locale's medium date format.
			String datePattern = ((android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT)));
			if(datePattern != null && datePattern.length() != 0)
			{
				mDateFormat = new SimpleDateFormat(datePattern);
			}
			else
			{
				mDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
			}
			// The cast means init needs an Activity, and these preferences are private to that
			// activity, so another activity reads a different file.
			sharedPrefs = ((Activity)context).getPreferences(Context.MODE_PRIVATE);
			
			restoreSavedSettings();
		}
		/**
		 * Load the saved settings (if any) into inner fields
		 */
		public void restoreSavedSettings()
		{
			durationOptions.get(sharedPrefs.getInt(KEY_DURATION, 1));
			mEulaShownBefore = sharedPrefs.getBoolean(KEY_EULA, false);
		}
		
		public boolean getIsTestRunning() 
		{
			synchronized (this)
			{
				return this.isTestRunning;
			}
		}
		
		public String getRandomSilentDestination()
		{
			// Returns null before init or when the resource array is empty; otherwise each entry
			// is equally likely.
			if(silentDestinations == null || silentDestinations.length == 0)
			{
				return null;
			}
			
			return silentDestinations[rand.nextInt(silentDestinations.length)].toString();
		}
		
		public void setIsTestRunning(boolean isTestRunning) {
			synchronized (this)
			{
				this.isTestRunning = isTestRunning;
			}
		}
		
		public boolean getIsNetworkAvailable() {
			synchronized (this)
			{
				return this.isNetworkAvailable;
			}
		}
		
		public void setIsNetworkAvailable(boolean isNetworkAvailable) {
			synchronized (this)
			{
				this.isNetworkAvailable = isNetworkAvailable;
			}
		}
		
		public String[] getDurationOptions() {
			synchronized (this)
			{
				String[] options = new String[durationOptions.size()];
				
				for (int i=0; i<durationOptions.size(); i++) {
					
					options[i] = durationOptions.get(i).mText;
				}
				return options;
			}
		}
		
		public void setDuration(int value){
			synchronized (this)
			{
				// An index outside 0 to 4 makes this get throw, so nothing is saved for it.
				durationOptions.get(value); 
				
				sharedPrefs.edit().putInt(KEY_DURATION, value).commit();
				
				SLog.d(TAG, "chosen duration " + durationOptions.get(value).mValue);
			}
		}
		
		public Duration getDuration() {
			synchronized (this)
			{
				// With nothing saved, index 1 is used, which gives the 2 Minutes option of 120000
				// ms.
				int duration = sharedPrefs.getInt(KEY_DURATION, 1);
				
				return durationOptions.get(duration);
			}
			
		}

		
		public void setTestOptionSelected(String key, boolean selected) {
			synchronized (this)
			{
				sharedPrefs.edit().putBoolean(key, selected).commit();
			}
		}
		
		public boolean isTestOptionSelected(String selectedString) {
			synchronized (this)
			{
				// A test option with no saved value counts as selected.
				return sharedPrefs.getBoolean(selectedString, true);
			}
		}
		

		public void toggleConnectionSecurity(){
			synchronized (this)
			{
				// Kept only in memory, so it is false whenever the singleton is created.
				isConnectionSecure = !isConnectionSecure;
			}
		}
		
		public boolean getIsEulaShownBefore()
		{
			synchronized (this)
			{
				return mEulaShownBefore;
			}
		}
		
		public void setEulaAsShown()
		{
			synchronized (this)
			{
				// Only the stored flag changes; mEulaShownBefore keeps its old value until
				// restoreSavedSettings runs again.
				sharedPrefs.edit().remove(KEY_EULA).putBoolean(KEY_EULA, true).commit();
			}
		}
		
		public boolean getIsConnectionSecure() 
		{
			synchronized (this)
			{
				return isConnectionSecure ;
			}
		}
	}
