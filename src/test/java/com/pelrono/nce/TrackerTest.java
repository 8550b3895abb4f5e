/*
 * Drives one full run against a local server, through a confirmed stop, and compares the analytics
 * calls it made, in order, with the three expected entries.
 */
package com.pelrono.nce;

import static org.junit.Assert.*;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A run reports its start-up page view and its start and stop events. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest extends RunBase {
    @Test
    public void stoppedRunTracksStartupStartAndStop() throws Exception {
        server();
        // Taking the count first lets the final check look only at entries this run adds, whatever
        // the shared tracker instance already holds.
        int before = GoogleAnalyticsTracker.getInstance().getTracked().size();
        start("localhost");
        assertTrue(awaitLive(10000));
        main.findViewById(R.id.test_ui_view_stop_button).performClick();
        // Stopping needs the confirmation dialog's yes; the test then waits up to 5 s for the
        // activity to finish before reading the tracker.
        click(dialog(R.string.are_you_sure_you_want_to_stop_capturing, 1000), R.id.custome_dialog_yes);
        assertTrue(await(5000, main::isFinishing));
        List<String> tracked = GoogleAnalyticsTracker.getInstance().getTracked();
        assertEquals(List.of("page ncexpress/startup", "event Test/Start/localhost/60", "event Test/Stop/localhost/60"),
                tracked.subList(before, tracked.size()));
    }
}
