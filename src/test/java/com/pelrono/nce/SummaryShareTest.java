/*
 * Tests the summary screen the way a finished run reaches it, without running a test. poll builds
 * a fixed result set, and runToSummary passes it through the destination screen's
 * onActivityResult. open then builds TestSummaryActivity from the intent that screen started. sys
 * sends every intent through a Parcel, so only extras that survive parcelling reach an activity.
 * The @Before setup grants location and storage permissions, mounts external storage and sets a
 * carrier name; the summary, the e-mail report and the report file name then show these values.
 */
package com.pelrono.nce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.pelrono.entities.Destination;
import com.pelrono.hardware.DeviceInfo;
import com.pelrono.hardware.location.LocationService;
import com.pelrono.nce.ui.SelectTargetActivity;
import com.pelrono.nce.ui.TestSummaryActivity;
import com.pelrono.nce.ui.components.ArcView;
import com.pelrono.nce.ui.components.TargetInput;
import com.pelrono.nce.ui.components.TestUiView;
import com.pelrono.protocols.contract.ExecutedPollInfo;
import com.pelrono.protocols.contract.ProtocolResult;
import com.pelrono.protocols.contract.ProtocolResultSummary;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Summary, share by e-mail and location, the way a finished run reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SummaryShareTest {
    /**
     * The Robolectric application, used for system services and for intents that need no activity.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SelectTargetActivity sta;
    /**
     * The intent that opened the summary in runToSummary, used again when the summary's result is
     * handed back to sta.
     */
    private Intent shown;

    @Before
    public void system() {
        // Storage is granted and mounted because share writes its report and image under the
        // external storage directory; the location permissions serve the location tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The summary's carrier field must show exactly this operator name.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier1");
    }

    /** The run's results: downloads 2, 4, 6 Mbps; pings of 20 and 40 ms and one lost; 65 s long. */
    public static ExecutedPollInfo poll(boolean withSamples) {
        ExecutedPollInfo p = new ExecutedPollInfo("run1");
        if (withSamples) {
            // Three download samples give a min of 2, an average of 4 and a max of 6, which the
            // summary gauges must show.
            double[] bw = {2, 4, 6};
            for (double b : bw) {
                ProtocolResult d = new ProtocolResult(new Date(), ProtocolResult.TYPE_DOWNLOAD);
                d.mBandwidth = b;
                p.mPollData.add(d);
            }
            // Each pair is a round-trip time in ms and a loss percent; the middle ping is lost.
            // The two answered pings average (20 + 40) / 2 = 30, and 1 lost of 3 is 33.3 percent.
            int[][] pings = {{20, 0}, {0, 100}, {40, 0}};
            for (int[] ping : pings) {
                ProtocolResult l = new ProtocolResult(new Date(), ProtocolResult.TYPE_LATENCY);
                l.mRoundTripTime = ping[0];
                l.mLossPercent = (byte) ping[1];
                p.mPollData.add(l);
            }
        }
        // The summary is built from mPollData after the samples are added; with withSamples false,
        // it is built from an empty list.
        p.mResultSummary = new ProtocolResultSummary(p.mPollData);
        // With samples, the summary shows these 65 000 ms as 1:05; without them, it shows the
        // Duration's "1" instead.
        p.mExecutionDurationInMilliseconds = 65000;
        p.mNetworkUsed = "WiFi";
        p.mDuration = new Duration("1", 60000, false);
        p.mDestination = new Destination("localhost", false);
        return p;
    }

    /** What the system does to an intent between activities. */
    public static Intent sys(Intent i) {
        // Writes the intent into a Parcel and reads a new one back, so the extras arrive as
        // unparcelled copies, as they would between activities; an extra that cannot be parcelled
        // fails here.
        Parcel parcel = Parcel.obtain();
        i.writeToParcel(parcel, 0);
        // The position must go back to 0, or reading would start after the written data.
        parcel.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return out;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts a run to localhost from the destination screen and hands back MainActivity's partial results. */
    TestSummaryActivity runToSummary() {
        sta = Robolectric.buildActivity(SelectTargetActivity.class).setup().get();
        ((TargetInput) sta.findViewById(R.id.ti_searchbox)).setText("localhost");
        sta.findViewById(R.id.btn_destination_start).performClick();
        // The run screen is never built; its intent is only the key for the faked result below.
        Intent run = shadowOf(sta).getNextStartedActivity();
        Intent result = new Intent().putExtra("PollInfo", poll(true)).putExtra("hadOneCompleteCycle", true)
                .putExtra("isPartialResults", true).putExtra("KEY_LATENCY_VALUES", new float[] {20, 40})
                .putExtra("KEY_ALL_VALUES", new float[] {20, -1, 40, -1});
        // receiveResult routes through sta's onActivityResult as if the run screen had returned,
        // and sta then starts the summary.
        shadowOf(sta).receiveResult(run, Activity.RESULT_OK, sys(result));
        return open(shown = shadowOf(sta).getNextStartedActivity());
    }

    static TestSummaryActivity open(Intent i) {
        assertEquals(TestSummaryActivity.class.getName(), i.getComponent().getClassName());
        TestSummaryActivity s = Robolectric.buildActivity(TestSummaryActivity.class, sys(i)).setup().get();
        // Advances the main looper by 3.5 s of simulated time, so posted and delayed work in the
        // summary runs before the checks.
        idle(3500);
        return s;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsTheRunAndReopens() {
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestSummaryActivity s = runToSummary();
        // The three gauges must show the min, average and max of the 2, 4 and 6 download samples.
        assertEquals(2f, ((ArcView) s.findViewById(R.id.results_min_download)).getProgress(), 0);
        assertEquals(4f, ((ArcView) s.findViewById(R.id.results_avg_download)).getProgress(), 0);
        assertEquals(6f, ((ArcView) s.findViewById(R.id.results_max_download)).getProgress(), 0);
        assertEquals("20", text(s, R.id.results_latency_min));
        // 30 is the average of 20 and 40; the lost ping adds no time.
        assertEquals("30", text(s, R.id.results_latency_avg));
        assertEquals("40", text(s, R.id.results_latency_max));
        // 1 lost of 3 pings is 33.33 percent, shown to one decimal.
        assertEquals("33.3", text(s, R.id.results_packet_avg));
        BarChart loss = s.findViewById(R.id.packet_loss_chart);
        assertEquals(81, loss.getData().getDataSetByIndex(0).getEntryCount());
        // one value a bar here; a lost ping is the top level, 5, the last bar too
        assertEquals(0f, loss.getData().getDataSetByIndex(0).getEntryForXIndex(41).getVal(), 0);
        assertEquals(5f, loss.getData().getDataSetByIndex(0).getEntryForXIndex(42).getVal(), 0);
        assertEquals(5f, loss.getData().getDataSetByIndex(0).getEntryForXIndex(44).getVal(), 0);
        // Checks 20, 40, 60 and 80 percent against percent / 20 + 1: 20 gives 2, 40 gives 3, 60
        // gives 4, 80 gives 5.
        for (int percent = 20; percent <= 80; percent += 20) // 1 of 5 lost is level 2, 4 of 5 level 5
            assertEquals(percent / 20 + 1, TestUiView.roundUpPacketLossPresentege(percent));
        // Two entries, matching the two values in KEY_LATENCY_VALUES.
        assertEquals(2, ((LineChart) s.findViewById(R.id.results_latency_chart)).getData().getDataSetByIndex(0).getEntryCount());
        assertEquals("localhost", text(s, R.id.destination));
        assertEquals("1:05", text(s, R.id.duration));
        assertEquals(Color.RED, ((TextView) s.findViewById(R.id.duration)).getCurrentTextColor());
        // GPS was disabled at the start of this test, so the location shows the not-available
        // text.
        assertEquals(s.getString(R.string.location_services_na), text(s, R.id.location));
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(new Date()), text(s, R.id.date));
        assertTrue(text(s, R.id.time_of_test).matches("\\d\\d:\\d\\d"));
        assertEquals("WiFi", text(s, R.id.connection));
        assertEquals("Carrier1", text(s, R.id.carrier));

        // x closes it; "show last results" opens it again
        s.findViewById(R.id.x_btn_container).performClick();
        assertTrue(s.isFinishing());
        shadowOf(sta).receiveResult(shown, shadowOf(s).getResultCode(), sys(shadowOf(s).getResultIntent()));
        View again = sta.findViewById(R.id.show_last_results);
        assertTrue(again.isShown());
        again.performClick();
        s = open(shadowOf(sta).getNextStartedActivity());
        assertEquals("30", text(s, R.id.results_latency_avg));
        assertEquals("1:05", text(s, R.id.duration));

        // back asks before exiting; yes leaves the app
        s.onBackPressed();
        // The dialog is read through the AlertDialog overload of text at the end of the class.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.are_you_sure_you_want_to_exit), text(dialog, R.id.custome_dialog_text));
        dialog.findViewById(R.id.custome_dialog_yes).performClick();
        assertTrue(s.isFinishing());
        // Yes on exit puts isExitApp in the summary's result.
        assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("isExitApp", false));
    }

    /** Clicks share on the summary; returns the e-mail intent inside the chooser it opened. */
    static Intent share(TestSummaryActivity s) {
        // The 100 ms idle after the click lets any posted work start the chooser.
        s.findViewById(R.id.btn_share).performClick();
        idle(100);
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual e-mail intent as its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareMailsReportAndScreen() throws Exception {
        TestSummaryActivity s = runToSummary();
        Intent mail = share(s);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Micro Focus Network Capture Express Network Monitor Results to localhost on "
                + new SimpleDateFormat("MM/dd/yyyy").format(new Date()), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Average round trip latency:\u00a030 ms") && body.contains("Average download:\u00a04.00 Mbps"));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first stream is the .ntx report and the second is the .png image with the same base
        // name.
        File ntx = new File(files.get(0).getPath());
        File png = new File(files.get(1).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "pelrono"), ntx.getParentFile());
        // The name holds the location in parentheses, the destination, two-digit day and month, a
        // four-digit year and four more digits.
        assertTrue(ntx.getName(), ntx.getName().matches("MobileNetworkConditions_from_\\(.*\\)_to_localhost_\\d\\d_\\d\\d_\\d{4}_\\d{4}\\.ntx"));
        assertTrue(new String(Files.readAllBytes(ntx.toPath())).contains("DESTINATION_IP=\"localhost\""));
        assertEquals(ntx.getName().replace(".ntx", ".png"), png.getName());
        // A PNG file starts with one byte and then the ASCII letters PNG, so bytes 1 to 3 are
        // compared.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));

        // the e-mail chooser comes back done: the summary closes
        s.onActivityResult(TestSummaryActivity.EMAIL_TEST_REPORT, Activity.RESULT_OK, new Intent());
        assertTrue(s.isFinishing());
    }

    @Test
    public void fullRunWithoutSamplesShowsMinutesAndShareOnlyToasts() {
        // The summary is opened straight from a poll with no samples, with no destination screen
        // involved.
        TestSummaryActivity s = open(new Intent(ctx, TestSummaryActivity.class).putExtra("PollInfo", poll(false)));
        assertEquals("1", text(s, R.id.duration));
        // With no latency samples, loss shows as 0.0.
        assertEquals("0.0", text(s, R.id.results_packet_avg));
        s.findViewById(R.id.btn_share).performClick();
        assertEquals("No data was gathered.\nNothing to display", ShadowToast.getTextOfLatestToast());
        // With no data, share shows only a toast and starts no activity.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void locationFixReachesSummaryReportAndFileName() throws Exception {
        ShadowLocationManager lm = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // startCommand(0, 1) delivers flags 0 and start id 1 to the service.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0853);
        fix.setLongitude(34.7818);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered listeners; the idle lets delivery run.
        lm.simulateLocation(fix);
        idle(100);
        assertEquals(34.7818, DeviceInfo.getInstance().getLocation().getLongitude(), 1e-9);
        // After the first fix, the service must have stored it in DeviceInfo and stopped itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        TestSummaryActivity s = runToSummary();
        // The summary rounds to two decimals: 32.0853 becomes 32.09 and 34.7818 becomes 34.78.
        assertEquals("(32.09,34.78)", text(s, R.id.location));
        Intent mail = share(s);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("(32.09, 34.78)"));
        File ntx = new File(((Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getPath());
        assertTrue(ntx.getName().startsWith("MobileNetworkConditions_from_(32.09,34.78)_to_localhost_"));
        // The report file writes longitude first and then latitude, with no space, unlike the
        // summary, the e-mail body and the file name.
        assertTrue(new String(Files.readAllBytes(ntx.toPath())).contains("location:(34.78,32.09)"));
    }

    /**
     * Overload of text for dialogs, used for the exit confirmation.
     */
    static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
