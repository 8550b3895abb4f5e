/*
 * Wraps one shared Google Analytics tracker behind a lazily created singleton. start opens its
 * session and stop closes it. A flag makes repeated start or stop calls do nothing, and makes
 * trackStartup and dispatch do nothing while no session is open.
 */
package com.pelrono.nce.tracker;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.pelrono.entities.Destination;
import com.pelrono.nce.Duration;

public class Tracker {
    private static Tracker instance;

    private GoogleAnalyticsTracker m_gTracker;
    private final String googleAnaylicsAccount = "UA-00000000-0";
    private boolean m_active = false;

    public static final String StartTestAction = "Start";
    public static final String StopTestAction = "Stop";

    private Tracker() {
        m_gTracker = GoogleAnalyticsTracker.getInstance();
    }

    public static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }

        return instance;
    }

    public void start(final Activity activity) {
        if (m_active) {
            return;
        }

        // A dispatch period of 0 turns off automatic sending, so queued hits are sent only when
        // dispatch is called.
        m_gTracker.startNewSession(googleAnaylicsAccount, 0, activity);
        m_active = true;
    }

    public void stop() {
        if (!m_active) {
            return;
        }

        m_gTracker.stopSession();
        m_active = false;
    }

    public void trackStartup() {
        if (!m_active)
            return;

        m_gTracker.trackPageView("ncexpress/startup");
    }

    /**
     * target must not be null, because its Address becomes the event label.
     */
    public void trackTestEvent(String action, Destination target, Duration duration) {
        int durationValue = 0;
        if (duration != null) {
            // Integer division drops the remainder, so 90500 ms gives 90; a null duration is sent
            // as 0.
            durationValue = duration.mValue / 1000; //in seconds
        }

        //Category: "Test"/ Action StartTestAction|StopTestAction / Label - Destination address / duration in s

        m_gTracker.trackEvent("Test", action, target.Address, durationValue);
    }

    public void dispatch() {
        if (!m_active)
            return;

        m_gTracker.dispatch();
    }
}
