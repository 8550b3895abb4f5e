/*
 * Drives a run through its side branches: confirmation dialogs on stop and back, pings or
 * downloads that fail validation, a dropped network, and a download server that goes away
 * mid-test. Each test starts the local download server through server() and types an address on
 * the destination screen through start(). It then waits in real time with await and dialog for the
 * run screen to react, and checks what that screen hands back. A test that plays several scenarios
 * calls end() between them, so the old run screen is destroyed before the next start overwrites
 * the shared fields.
 */
package com.pelrono.nce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import bwprobe.DownloadServer;
import com.pelrono.nce.ui.components.TestUiView;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A run's branches: asking before a stop, failed validations, network loss, failing downloads. */
@RunWith(RobolectricTestRunner.class)
public class RunBranchesTest extends RunBase {
    /** A run that ended early with what it had measured. */
    Intent partialResults() throws InterruptedException {
        // Waits up to 10 s for the run screen to finish, then requires RESULT_OK, the partial flag
        // and at least one latency value; callers use it after any ending that keeps what was
        // measured.
        assertTrue(await(10000, main::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent data = shadowOf(main).getResultIntent();
        assertTrue(data.getBooleanExtra("isPartialResults", false));
        assertTrue(data.getFloatArrayExtra("KEY_LATENCY_VALUES").length > 0);
        return data;
    }

    @Test
    public void stopOrBackAsksFirstAndYesEndsTheRun() throws Exception {
        // Only the listening side effect matters here; the handle is dropped because this test
        // never stops the server.
        server();
        start("localhost");
        // Waits until the connectivity-check stop button is enabled before clicking it.
        assertTrue(await(5000, () -> main.findViewById(R.id.checking_conectivity_stop_button).isEnabled()));
        main.findViewById(R.id.checking_conectivity_stop_button).performClick();
        // No must leave the run going: the following waits for the live screen and a shown latency
        // prove that the run went on past validation.
        click(dialog(R.string.are_you_sure_you_want_to_exit, 1000), R.id.custome_dialog_no);
        assertTrue(awaitLive(10000) && awaitLatency(20000));
        // Back and the live stop button ask with different messages; no keeps the run, and yes on
        // stop ends it with partial results flagged as stopped by the user.
        main.onBackPressed();
        click(dialog(R.string.capturing_will_be_stopped_are_you_sure_you_want_to_exit, 1000), R.id.custome_dialog_no);
        main.findViewById(R.id.test_ui_view_stop_button).performClick();
        click(dialog(R.string.are_you_sure_you_want_to_stop_capturing, 1000), R.id.custome_dialog_yes);
        assertTrue(partialResults().getBooleanExtra("TEST_STOP_BY_USER", false));
        // Destroys this run screen and clears run, so the second start begins with a new
        // destination screen and a new service.
        end();

        start("localhost"); // back, then yes: the run ends and the app exits
        assertTrue(awaitLive(10000));
        main.onBackPressed();
        click(dialog(R.string.capturing_will_be_stopped_are_you_sure_you_want_to_exit, 1000), R.id.custome_dialog_yes);
        // Checked with no wait, so the yes click must finish the activity at once.
        assertTrue(main.isFinishing());
        Intent data = shadowOf(main).getResultIntent();
        assertTrue(data.getBooleanExtra("isExitApp", false));
        end();
        // The shared running flag in Settings must drop within 5 s of the destroy; the exit result
        // is then handed to the destination screen, which must also finish.
        assertTrue(await(5000, () -> !Settings.getInstance().getIsTestRunning()));
        shadowOf(sta).receiveResult(runIntent, shadowOf(main).getResultCode(), data);
        assertTrue(sta.isFinishing());
    }

    @Test
    public void failedValidationAsksTheUserOrReportsAllTestsFailed() throws Exception {
        server();
        // A name under the reserved .invalid domain never resolves, so the pings fail while the
        // local download server still answers.
        start("nohost.invalid"); // answers no ping: bandwidth only, and the user is told
        Dialog asked = dialog(R.string.ping_test_failed_message, 15000);
        assertTrue(((TestUiView) main.findViewById(R.id.test_ui_view_layout)).isOnlyBandwidth);
        click(asked, R.id.custome_dialog_yes);
        assertTrue(await(3000, main::isFinishing));
        // Yes on the ping-failed dialog cancels the run: the screen finishes with RESULT_CANCELED
        // instead of handing back results.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        end();

        // Starting and then stopping the server waits for the port to be free, then leaves nothing
        // listening, so bandwidth validation fails within the 35 s allowance.
        server().stop(); // no bandwidth server
        start("localhost");
        click(dialog(R.string.bandwidth_test_failed_message, 35000), R.id.custome_dialog_yes);
        assertTrue(await(3000, main::isFinishing));
        end();

        // With no server and an unresolvable host, both validations fail, which brings up the
        // all-tests-failed dialog.
        start("nohost.invalid");
        click(dialog(R.string.all_tests_failed, 35000), R.id.custome_dialog_yes);
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkLossShowsItsMessageAndEndsWithPartialResults() throws Exception {
        server();
        start("localhost");
        assertTrue(awaitLive(10000) && awaitLatency(20000));
        // The loss is reported twice: the ConnectivityManager shadow returns a disconnected mobile
        // network, and a CONNECTIVITY_ACTION broadcast carries the no-connectivity extra, so code
        // reading either source sees it.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(main.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lost);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
        click(dialog(R.string.internet_connection_was_lost_capturing_was_stopped, 10000), R.id.custome_dialog_no);
        assertEquals("No network", ShadowToast.getTextOfLatestToast());
        partialResults();
    }

    /**
     * Snapshots the live threads named like the download server's connection threads; comparing
     * two snapshots shows when a new connection began.
     */
    static Set<Thread> served() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("DownloadServer-conn")).collect(Collectors.toSet());
    }

    @Test
    public void threeFailedDownloadsShowTheMidTestMessageWhoseButtonStops() throws Exception {
        DownloadServer server = server();
        Set<Thread> before = served();
        start("localhost");
        // Holds once the current set has a thread that was not in the snapshot taken before start,
        // meaning a new download connection opened.
        assertTrue(await(10000, () -> !before.containsAll(served()))); // the validation download is under way
        server.stop(); // ...and then the server goes away
        // With the server gone, downloads fail until the mid-test message appears; no on it still
        // ends the run with partial results.
        click(dialog(R.string.mid_test_download_fails_debug_bandwidth, 30000), R.id.custome_dialog_no);
        partialResults();
    }
}
