// Stands in for Google Analytics v1's GoogleAnalyticsTracker: keeps the session state and the page
// views and events it is given, and logs them on dispatch(); it sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";
    private static GoogleAnalyticsTracker sInstance;

    private String mAccountId;
    private final List<String> mTracked = new ArrayList<String>();
    private int mDispatched;

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsTracker();
        }
        return sInstance;
    }

    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        mAccountId = accountId;
    }

    public synchronized void stopSession() {
        mAccountId = null;
    }

    public synchronized boolean isSessionActive() {
        return mAccountId != null;
    }

    public synchronized void trackPageView(String page) {
        mTracked.add("page " + page);
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        mTracked.add("event " + category + "/" + action + "/" + label + "/" + value);
    }

    /** Logs what was tracked since the last dispatch. */
    public synchronized boolean dispatch() {
        for (; mDispatched < mTracked.size(); mDispatched++) {
            Log.i(TAG, mAccountId + ": " + mTracked.get(mDispatched));
        }
        return true;
    }

    /** Everything tracked so far, e.g. "page ncexpress/startup" or "event Test/Start/localhost/60". */
    public synchronized List<String> getTracked() {
        return new ArrayList<String>(mTracked);
    }
}
