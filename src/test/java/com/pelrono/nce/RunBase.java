package com.pelrono.nce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import bwprobe.DownloadServer;
import com.pelrono.nce.ui.MainActivity;
import com.pelrono.nce.ui.SelectTargetActivity;
import com.pelrono.nce.ui.components.TargetInput;
import com.pelrono.pollingengine.PollingEngineService;
import java.net.BindException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Plays the system around a run: the destination screen, the bound service, passing time. */
abstract class RunBase {
    SelectTargetActivity sta;
    Intent runIntent;
    PollingEngineService svc;
    ActivityController<MainActivity> run;
    MainActivity main;

    static DownloadServer server() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return DownloadServer.start();
            } catch (BindException e) { // another test JVM holds port 80 for a while
                if (i == 60) throw e;
                Thread.sleep(5000);
            }
        }
    }

    /** Types address on the destination screen, presses start and plays the system's part. */
    MainActivity start(String address) {
        sta = Robolectric.buildActivity(SelectTargetActivity.class).setup().get();
        Settings.getInstance().setDuration(0); // 1 minute, as the settings screen stores it
        ((TargetInput) sta.findViewById(R.id.ti_searchbox)).setText(address);
        sta.findViewById(R.id.btn_destination_start).performClick();
        runIntent = shadowOf(sta).getNextStartedActivityForResult().intent;
        svc = Robolectric.buildService(PollingEngineService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(sta, PollingEngineService.class), svc.onBind(runIntent));
        run = Robolectric.buildActivity(MainActivity.class, runIntent).setup();
        return main = run.get();
    }

    /** Lets real time pass with the main looper running until done holds; false after ms. */
    static boolean await(long ms, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /** Waits for the live screen of a running test. */
    boolean awaitLive(long ms) throws InterruptedException {
        return await(ms, () -> main.findViewById(R.id.test_ui_view_layout).isShown() && Settings.getInstance().getIsTestRunning());
    }

    /** Waits until the live screen has shown a latency. */
    boolean awaitLatency(long ms) throws InterruptedException {
        return await(ms, () -> text(main, R.id.latency_running_number).length() > 0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog shown last, once it is showing messageId. */
    static Dialog dialog(int messageId, long ms) throws InterruptedException {
        String msg = RuntimeEnvironment.getApplication().getString(messageId);
        assertTrue(msg, await(ms, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.custome_dialog_text);
            return t != null && d.isShowing() && msg.contentEquals(t.getText());
        }));
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** The system destroys the finished (or left) run screen, which stops any task still running. */
    @After
    public void end() throws Exception {
        if (run != null) run.pause().stop().destroy();
        run = null;
        await(300, () -> false);
    }
}
