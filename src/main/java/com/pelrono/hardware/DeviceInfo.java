/*
 * Keeps one process-wide object with device and network facts. getInstance creates it lazily under
 * the class lock. init must then run with a Context before isNetworkAvailable or getNetworkType,
 * which use the connectivity manager it sets. init also registers an inner listener that copies
 * each signal-strength change into a volatile field. A location is pushed in from outside through
 * setLocation, and instance state is read inside blocks synchronized on the object. Static helpers
 * read the build model and version, GPS state and airplane mode without needing the instance.
 */
package com.pelrono.hardware;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    private static DeviceInfo deviceInfo;

    private ConnectivityManager connectivity;
    private TelephonyManager telephonyManager;
    private MyPhoneStateListener phoneStateListener = null;
    private Location mLocation = null;
    /**
     * Stays -1 until the listener reports a first signal strength.
     */
    private volatile int mSignalStrength = -1;

    /**
     * Built once here, so init and stopPhoneStateListener register and unregister the same
     * listener object.
     */
    private DeviceInfo () {
        phoneStateListener = new MyPhoneStateListener();
    }
    
    public static synchronized DeviceInfo getInstance() {
        if (deviceInfo == null)
            deviceInfo = new DeviceInfo();
        
        return deviceInfo;
    }

    /**
     * The registration made here lasts until stopPhoneStateListener switches it to LISTEN_NONE.
     */
    public void init(Context context) {
        // get the connectivity manager for later on
        connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // get the telephony manager from which we get the operator name and alike
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // get a Listener on the telephony manager to update the phone's signal strength
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);

    }
    
    public static String getPhoneModel() {
        // A null or empty model name falls back to the fixed label "Android Device".
        if (Build.MODEL == null ||
                Build.MODEL.isEmpty() ||
                Build.MODEL.equals("")) {
            return "Android Device";
        } else {
            return Build.MODEL;
        }
    }
    
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * Determines whether or not there is connectivity
     * 
     * @return true if the wifi or mobile network is connected. false otherwise
     */
    public boolean isNetworkAvailable() {
        synchronized (this) {
            // Wi-Fi is checked before mobile data, and either being connected is enough. A missing
            // NetworkInfo for a type counts as not connected.
            NetworkInfo wifiNetwork = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetwork != null && wifiNetwork.isConnected()) {
                return true;
            }
    
            if (mobileNetwork != null && mobileNetwork.isConnected()) {
                return true;
            }
    
            return false;
        }
    }
    
    /**
     * Determines if GPS is on
     */
    public static boolean isGpsOn(Context mContext) {
        // True only when the GPS provider is enabled in settings; this says nothing about whether
        // a fix exists.
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        }
        return true;
    }

    public void setLocation(Location loc) {
        synchronized (this) {
            // Stores a copy made with the Location copy constructor, so later changes to the
            // caller's object do not reach the stored one; getLocation hands out this stored copy
            // itself.
            mLocation = new Location(loc);
        }
    }
    
    public Location getLocation() {
        synchronized (this) {
            return mLocation;
        }
    }
    
    /**
     * Returns the name of the cellular carrier.
     * If there's no carrier the returned string would be "No sim card".
     * 
     * @return friendly name of the cellular carrier
     */
    public String getCarrierName() {
        String carrierName = null;
        synchronized (this) {
            // Before init the manager is null, and the method still returns the fallback label; an
            // empty operator name maps to that label too.
            if (telephonyManager != null) {
                carrierName = telephonyManager.getNetworkOperatorName();
            }
            if (carrierName == null || carrierName.length() == 0) {
                carrierName = "No sim card";
            }
            return carrierName;
        }
    }
    
    /**
     * Determines whether or not the airplane mode is turned ON
     * 
     * @return true if airplane mode is on; false otherwise
     */
    public static boolean isAirplaneModeOn(Context context) {
        // Reads the airplane-mode setting as an int with default 0, so any non-zero stored value
        // counts as on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    
    }

    /**
     * @return the phone's signal strength
     */
    public int getSignalStrength() {
        synchronized (this) {
            return  mSignalStrength;
        }
    }

    public void stopPhoneStateListener() {
        if (telephonyManager != null) {
            // Does nothing before init. Afterwards, LISTEN_NONE stops further updates, and
            // mSignalStrength keeps its last value.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    
    public String getNetworkType() {
    
        synchronized (this) {
    
            NetworkInfo wifiNetwork = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    
            // When Wi-Fi and mobile data are both connected, Wi-Fi is reported; a mobile type is
            // named only without Wi-Fi.
            if (wifiNetwork != null && wifiNetwork.isConnected()) {
                return "WiFi";
            }
    
            if (mobileNetwork != null && mobileNetwork.isConnected()) {
                int networkType = telephonyManager.getNetworkType();
                // Maps the telephony type constant to a label. The default branch sits in the
                // middle, but switch matching ignores case order, so only unlisted constants reach
                // it.
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return "Unknown";
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "1xRTT";
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return "CDMA";
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return "EDGE";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return "EVDO revision 0";
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return "EVDO revision A";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "GPRS";
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return "HSDPA";
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return "HSPA";
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return "HSUPA";
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "iDen";
                    default:
                        return "Not detectable";
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return "EVDO revision B";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "LTE";
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "eHRPD";
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "HSPA+";
                    }
                }
    
            // Reached when neither Wi-Fi nor mobile data is connected.
            return  "Error detecting";
    
        }
    
    }
    
    /**
     * Helper class that receives notifications of the antenna signal strength.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        /**
         * Writing the volatile field makes each update visible to threads that call
         * getSignalStrength.
         */
        @Override
        public void onSignalStrengthChanged(int signalStrength) {
            super.onSignalStrengthChanged(signalStrength);
            mSignalStrength = signalStrength;
        }

    }

}
