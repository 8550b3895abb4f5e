/*
 * Runs as a started, unbound service that fetches one device location, hands it to DeviceInfo and
 * then stops itself. onCreate sets up the timer, location manager and listener. Each start command
 * asks every provider for updates and schedules a timer task. Starting at once and then every two
 * minutes, that task picks the better of the last known GPS and network fixes. Both that pick and
 * GPS updates from the listener go to doLocationUpdate; the listener passes force true to skip its
 * filters. The first location stored there ends recording and stops the service.
 */
package com.pelrono.hardware.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.pelrono.hardware.DeviceInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service {
    Timer gpsTimer = null;

    /**
     * 120000 ms; getBestLocation also uses it as the age past which a fix counts as old.
     */
    private final long CHECK_INTERVAL = 1000 * 60 * 2;  // 2 minutes, interval between location checks
    private final long MIN_DISTANCE = 20;               // meters, then record a location change

    private LocationManager mLocationManager = null;

    private CustomLocationListener listener;
    private Location lastLocation = null;
    private long lastProviderTimestamp = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startRecording();
        // START_NOT_STICKY: the system does not restart the service after the process is killed
        // unless a new start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gpsTimer = new Timer();
        mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        listener = new CustomLocationListener();
    }
    
    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    private void stopRecording() {
        gpsTimer.cancel();
        mLocationManager.removeUpdates(listener);
    }

    public void startRecording() {
        // A cancelled Timer cannot schedule again, so a fresh one is made; this also drops any
        // task from an earlier start command.
        gpsTimer.cancel(); // cancel pending timer tasks
        gpsTimer = new Timer();

        List<String> providerList = mLocationManager.getAllProviders();
        for (String provider : providerList) {
            // Registers the same listener with every provider the manager lists; the listener
            // itself acts only on GPS fixes.
            mLocationManager.requestLocationUpdates(provider, CHECK_INTERVAL, MIN_DISTANCE, listener);
        }

        try {
            // Runs first with no delay, then every CHECK_INTERVAL. A RuntimeException from
            // scheduling is printed and ignored, leaving only provider updates.
            gpsTimer.scheduleAtFixedRate(new TimerTask() {
                         @Override
                         public void run() {
                             Location loc = getBestLocation();
                             doLocationUpdate(loc, false);
                         }
                     }, 0, CHECK_INTERVAL);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    private class CustomLocationListener implements LocationListener {
        public CustomLocationListener() {
        }

        @Override
        public void onLocationChanged(Location loc) {
            // Non-GPS updates are ignored; GPS updates are forced through, bypassing the filters
            // in doLocationUpdate.
            if (loc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                Log.i("NC", "LocationService: GPS Location change detected");
                doLocationUpdate(loc, true);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
        
    }

    /**
     * A null loc, which getBestLocation returns when neither provider has a fix, is dropped. When
     * lastLocation is set, a non-forced update is also dropped in three cases: it lies under 20 m
     * away; its accuracy radius is no smaller and the move is within it (accuracy 30 m against 10
     * m, moved 25 m: dropped); or its time is not after lastProviderTimestamp.
     */
    public void doLocationUpdate(Location loc, boolean force) {
        Log.d("NC", "LocationService: Processing location: " + loc);

        float minDistance = MIN_DISTANCE; // meters

        // Don't do anything if the provider is inactive
        if (loc == null) {
            Log.d("NC", "LocationService: location is empty");
            return;
        }

        // Do something with the location
        if (lastLocation != null) {
            Log.d("NC", "LocationService: Distance to last: " + loc.distanceTo(lastLocation));

            if (loc.distanceTo(lastLocation) < minDistance && !force) {
                Log.d("NC", "LocationService: Position didn't change");
                return;
            }

            boolean accuracyGotWorse = loc.getAccuracy() >= lastLocation.getAccuracy();
            if (accuracyGotWorse && loc.distanceTo(lastLocation) < loc.getAccuracy() && !force) {
                Log.d("NC", "LocationService: Accuracy got worse. Not going to update");
                return;
            }

            if (loc.getTime() <= lastProviderTimestamp && !force) {
                Log.d("NC", "LocationService: Location timestamp older");
                return;
            }
        }

        // The accepted location is stored in the shared DeviceInfo. Then the timer is cancelled,
        // the listener removed and the service stopped, so one accepted location ends recording.
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        deviceInfo.setLocation(loc);
        
        // clean up resources
        stopRecording();
        stopSelf();
    }

    /** Determines the best location from provider. Defaults to GPS.*/
    Location getBestLocation() {

        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);

        // When one fix is missing the other is returned, which is null when both are missing.
        if (gpsLocation == null) {
            Log.d("NC", "LocationService: No GPS Location available.");
            return networkLocation;
        }

        if (networkLocation == null) {
            Log.d("NC", "LocationService: No Network Location available.");
            return gpsLocation;
        }

        // With CHECK_INTERVAL at 120000 ms, a GPS fix 150 s old and a network fix 30 s old make
        // GPS old and network fresh, so network is used. When both are old the later timestamp
        // wins, and a tie goes to network.
        long timebackCheck = (System.currentTimeMillis() - CHECK_INTERVAL);

        boolean gpsIsOld = (gpsLocation.getTime() < timebackCheck);
        boolean networkIsOld = (networkLocation.getTime() < timebackCheck);

        if (!gpsIsOld) {
            Log.d("NC", "LocationService: Using GPS");
            return gpsLocation;
        } else if (!networkIsOld) {
            Log.d("NC", "LocationService: GPS is old, using Network");
            return networkLocation;
        } else {
            // They are both old... so let's just use the newest of the 2 old ones
            if (gpsLocation.getTime() > networkLocation.getTime()) {
                Log.d("NC", "LocationService: Both are old, returning gps (newer)");
                return gpsLocation;
            } else {
                Log.d("NC", "LocationService: Both are old, returning network(newer)");
                return networkLocation;
            }
        }
    }

    /**
     * Returns null when the provider is not listed by the manager, is disabled, or is rejected
     * with IllegalArgumentException.
     */
    private Location getLocationByProvider(String provider) {
        Location location = null;
        if (!isProviderSupported(provider)) {
            return null;
        }

        try {
            if (mLocationManager.isProviderEnabled(provider)) {
                location = mLocationManager.getLastKnownLocation(provider);
            }
        } catch (IllegalArgumentException e) {
            Log.d("NC", "LocationService: Cannot acces " + provider);
        }
        return location;
    }

    public boolean isProviderSupported(String provider) {
        return mLocationManager.getAllProviders().contains(provider);
    }
}
