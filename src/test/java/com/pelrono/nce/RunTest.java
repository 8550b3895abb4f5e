/*
 * Plays one complete localhost run from start to end and checks what each stage leaves behind. It
 * checks the service's foreground notification, the connectivity-check view, a rotation during
 * validation, and the live gauge, charts and progress bar. It also checks the stored history and
 * time preferences, the result intent, and the summary the destination screen opens from it.
 * RunBase.start sets svc, runIntent, run and main before the checks read them, and main is
 * reassigned after the rotation so later awaits watch the new activity. Everything waits in real
 * time, up to 75 s for the one-minute run to end.
 */
package com.pelrono.nce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import com.github.mikephil.charting.charts.Chart;
import com.pelrono.nce.ui.MainActivity;
import com.pelrono.nce.ui.TestSummaryActivity;
import com.pelrono.nce.ui.components.ArcView;
import com.pelrono.nce.ui.components.ProgressView;
import com.pelrono.persistency.DatabaseHelper;
import com.pelrono.pollingengine.PollingEngineBinder;
import com.pelrono.protocols.ProtocolRulesTest;
import com.pelrono.protocols.contract.ExecutionHandler;
import com.pelrono.protocols.contract.ProtocolInterface;
import com.pelrono.protocols.contract.ExecutedPollInfo;
import com.pelrono.hardware.location.LocationService;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A full 1-minute run of localhost, from the destination screen back to the summary. */
@RunWith(RobolectricTestRunner.class)
public class RunTest extends RunBase {
    @Test
    public void fullRunShowsStoresAndHandsBackResults() throws Exception {
        server();
        MainActivity m = start("localhost");
        // The foreground notification comes from the service built in start; n is kept so its
        // contentIntent can be opened at the end.
        Notification n = shadowOf(svc).getLastForegroundNotification();
        assertEquals("NC Express", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Return to application", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(m.findViewById(R.id.CheckingConectivityView).isShown());
        assertEquals("localhost", text(m, R.id.checking_conectivity_target));
        assertEquals("1 minute test", text(m, R.id.checking_conectivity_test_duration));
        MainActivity first = m;
        // first is a copy that does not change, because the lambda cannot capture m, which is
        // reassigned later.
        assertTrue(await(5000, () -> first.findViewById(R.id.checking_conectivity_stop_button).isEnabled()));
        Intent started;
        // Drains the started services in order until the location service appears, skipping other
        // entries such as the polling service's binding; if it was never started, the queue runs
        // out and the loop throws.
        do started = shadowOf(m).getNextStartedService(); // the binding is listed too
        while (!started.getComponent().getClassName().equals(LocationService.class.getName()));

        // the screen turns during the validation: the run goes on in the new screen
        PollingEngineBinder binder = (PollingEngineBinder) svc.onBind(runIntent);
        // The execution handler is read before the rotation, so assertSame can show that the
        // service keeps the same task under the new activity.
        ExecutionHandler task = binder.getmExecutionHandler();
        Configuration turned = new Configuration(m.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The orientation change makes the controller build a new activity (assertNotSame confirms
        // it); visible() attaches its window so isShown checks can pass.
        m = main = run.configurationChange(turned).visible().get();
        assertNotSame(first, m);
        assertTrue(awaitLive(10000));
        assertEquals(View.GONE, m.findViewById(R.id.CheckingConectivityView).getVisibility());
        assertEquals("localhost", text(m, R.id.tv_topbar));
        assertSame(task, binder.getmExecutionHandler());
        // the validation's threads are let go
        ProtocolInterface protocol = (ProtocolInterface) ProtocolRulesTest.field(task, "mProtocol");
        assertTrue(protocol.getExecutorService().isShutdown());
        ArcView gauge = m.findViewById(R.id.gauge);
        // Gauge progress above zero shows that live download values reach the ArcView.
        assertTrue(await(15000, () -> gauge.getProgress() > 0)); // the gauge follows the download
        // 75 s covers the one-minute duration set in start, plus validation and wrap-up.
        assertTrue(await(75000, main::isFinishing));

        // the live screen as it ended: download, latency and loss texts, charts, progress bar
        assertTrue(Float.parseFloat(text(m, R.id.download_max_text)) > 0);
        assertFalse(text(m, R.id.latency_running_number).isEmpty());
        assertFalse(text(m, R.id.packetloss_avarage).isEmpty());
        for (int id : new int[] {R.id.latency_chart, R.id.download_chart, R.id.packet_loss_chart})
            assertTrue(((Chart<?>) m.findViewById(id)).getData().getDataSetByIndex(0).getEntryCount() > 0);
        // A value above 90 shows that the progress bar was nearly full when the run ended.
        assertTrue(((ProgressView) m.findViewById(R.id.progress_view)).getValue() > 90);

        // stored: the destination in the history, the test time
        DatabaseHelper db = new DatabaseHelper(m);
        assertTrue(db.getLocalDestinations().stream().anyMatch(d -> d.Address.equals("localhost")));
        db.close();
        // The regexes check only the shape, two digits and a colon and two digits, or two-digit
        // day, month and year, not the actual values.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(m).getString("testTime", "").matches("\\d\\d:\\d\\d"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(m).getString("testTimeDate", "").matches("\\d\\d/\\d\\d/\\d\\d"));

        // handed back: a complete cycle with download and latency results
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        Intent data = shadowOf(m).getResultIntent();
        assertTrue(data.getBooleanExtra("hadOneCompleteCycle", false));
        assertFalse(data.getBooleanExtra("isPartialResults", false));
        assertTrue(data.getFloatArrayExtra("KEY_LATENCY_VALUES").length > 0);
        HashMap<?, ?> download = (HashMap<?, ?>) data.getSerializableExtra("KEY_DOWNLOAD_VALUES");
        // The delta of 0 makes this an exact check that min is not 1.
        assertNotEquals(1f, (float) download.get("min"), 0); // the least value measured, not a start value of 1
        ExecutedPollInfo info = data.getParcelableExtra("PollInfo");
        assertEquals("localhost", info.mDestination.Address);
        assertTrue(info.mResultSummary.mDownloadAverage > 0);
        // Greater than or equal, because a loopback ping can average 0 ms.
        assertTrue(info.mResultSummary.mLatencyAverage >= 0); // loopback rounds to 0 ms

        // Handing RESULT_OK to the destination screen makes it start the summary with the same
        // PollInfo and show the last-results container.
        shadowOf(sta).receiveResult(runIntent, Activity.RESULT_OK, data);
        Intent summary = shadowOf(sta).getNextStartedActivity();
        assertEquals(TestSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals("localhost", ((ExecutedPollInfo) summary.getParcelableExtra("PollInfo")).mDestination.Address);
        assertEquals(View.VISIBLE, sta.findViewById(R.id.show_last_results_container).getVisibility());

        // the notification's "Return to application" opens a run screen with no destination; it closes cleanly
        Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().destroy();
    }
}
