/*
 * Checks the launch path from splash through the terms dialog, then start validation, network
 * checks, back and exit handling, splash skipping and rotation, and how the entered address is
 * normalised. The static helpers here are also used by HistoryAndMenuTest. Robolectric keeps the
 * main looper paused, so tests advance it with idle or frames after real-time waits.
 */
package com.pelrono.nce;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.pelrono.entities.Destination;
import com.pelrono.nce.ui.MainActivity;
import com.pelrono.nce.ui.SelectTargetActivity;
import com.pelrono.nce.ui.SplashActivity;
import com.pelrono.nce.ui.components.TargetInput;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Launch, picking a destination and starting, and exit. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndDestinationTest {
    static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The destination screen as a second launch sees it: the terms dialog accepted. */
    static SelectTargetActivity open() {
        SelectTargetActivity a = Robolectric.buildActivity(SelectTargetActivity.class).setup().get();
        // Expects at least one dialog to have been shown, and treats the latest as the terms
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.eula_dialog_yes).performClick();
        return a;
    }

    /** Frames as the screen would draw them: the drawer slides while they are drawn. */
    static void frames(Activity a) {
        // The 320×480 bitmap is only a drawing target. Forty 16 ms frames advance about 640 ms of
        // looper time, which the drawer tests rely on to finish opening or closing.
        Canvas c = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            idle(16);
            a.getWindow().getDecorView().draw(c);
        }
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custome_dialog_text)).getText().toString();
    }

    static void network(Context c, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets Wi-Fi and mobile to the same state, so with on false no network type is left
        // connected.
        for (int type : new int[] {TYPE_WIFI, TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on));
        }
    }

    @Test
    public void launchShowsSplashThenDestinationScreenWithTerms() throws Exception {
        // Clears the flag so the splash really shows instead of skipping ahead.
        Settings.getInstance().isSplashBeenShown = false;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Nothing has started at 2 s and the next screen has started by 4 s, so the splash delay
        // lies between the two.
        Thread.sleep(2000);
        idle(10);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Thread.sleep(2000);
        idle(10);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SelectTargetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SelectTargetActivity a = Robolectric.buildActivity(SelectTargetActivity.class, next).setup().get();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        WebView web = terms.findViewById(R.id.eula_web_view);
        assertEquals("file:///android_asset/html/terms.html", shadowOf(web).getLastLoadedUrl());
        terms.findViewById(R.id.eula_dialog_yes).performClick();
        assertFalse(terms.isShowing());
        // Accepting the terms stores KEY_EULA as true in the activity's private preferences.
        assertTrue(a.getPreferences(Context.MODE_PRIVATE).getBoolean(Settings.KEY_EULA, false));

        // the launcher again while the app's task runs: this second screen closes at once, and cleanly
        ActivityController<SelectTargetActivity> again = Robolectric.buildActivity(SelectTargetActivity.class, launcher);
        // A launcher intent on a screen that is not the task root makes onCreate finish it.
        // Destroy must then run without error.
        shadowOf(again.get()).setIsTaskRoot(false);
        assertTrue(again.create().get().isFinishing()); // the system goes straight to destroy
        again.destroy();
    }

    @Test
    public void startNeedsAddressAndNetworkThenStartsTheTest() {
        SelectTargetActivity a = open();
        TargetInput box = a.findViewById(R.id.ti_searchbox);
        View start = a.findViewById(R.id.btn_destination_start);
        View tip = a.findViewById(R.id.tool_tip);
        assertEquals("www.nce-default.example", box.getText());

        // A blank address shows the tooltip and starts nothing.
        box.setText(" ");
        start.performClick();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());

        box.setText("https://localhost");
        // Typing a valid address hides the tooltip again.
        assertEquals(View.GONE, tip.getVisibility());
        network(a, false);
        // With no network, the start button shows the no-connection dialog and starts nothing.
        start.performClick();
        assertEquals(a.getString(R.string.dialog_no_connection), dialogText());
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.custome_dialog_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        network(a, true);
        start.performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(SelectTargetActivity.SHOW_TARGET_SELECTION, started.requestCode);
        // the system hands the intent over in a parcel
        Parcel p = Parcel.obtain();
        started.intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(p);
        delivered.setExtrasClassLoader(Destination.class.getClassLoader());
        Destination d = delivered.getParcelableExtra("SELECTED_TARGET");
        assertEquals("localhost", d.Address);
        assertTrue(d.isSecure);
    }

    @Test
    public void backClosesDrawerThenAsksBeforeExit() {
        SelectTargetActivity a = open();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.main_side_menu_container).performClick();
        frames(a);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The first back only closes the open drawer, with no dialog. The next back asks before
        // exit: "no" keeps the screen, "yes" finishes it.
        a.onBackPressed();
        frames(a);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        a.onBackPressed();
        assertEquals(a.getString(R.string.are_you_sure_you_want_to_exit), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.custome_dialog_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.custome_dialog_yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void splashIsSkippedOnceShownAndBackDuringItStartsNothing() throws Exception {
        // Once the splash has been shown, a new splash starts its next screen at once and
        // finishes.
        Settings.getInstance().isSplashBeenShown = true;
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());

        Settings.getInstance().isSplashBeenShown = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back during the splash cancels it: after the wait nothing has started and the flag stays
        // false.
        splash.onBackPressed();
        Thread.sleep(3500);
        idle(10);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(Settings.getInstance().isSplashBeenShown);

        // the screen turns during the splash: one destination screen follows, not two
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        Thread.sleep(3500);
        idle(10);
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void termsCannotBeCancelledAndAreNotAskedAgainOnceAccepted() {
        Robolectric.buildActivity(SelectTargetActivity.class).setup();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Back leaves the terms dialog showing, so it cannot be cancelled.
        terms.onBackPressed();
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.eula_dialog_yes).performClick();
        Robolectric.buildActivity(SelectTargetActivity.class).setup();
        // The second screen opens no new dialog, so the latest one is still the accepted terms
        // dialog.
        assertSame(terms, ShadowDialog.getLatestDialog());
    }

    @Test
    public void destinationIsStoredWithoutSchemeForTheNextLaunch() {
        SelectTargetActivity a = open();
        ((TargetInput) a.findViewById(R.id.ti_searchbox)).setText("HTTP://LocalHost");
        a.findViewById(R.id.btn_destination_start).performClick();
        Destination d = shadowOf(a).getNextStartedActivity().getParcelableExtra("SELECTED_TARGET");
        assertEquals("localhost", d.Address);
        assertFalse(d.isSecure);
        TargetInput box = open().findViewById(R.id.ti_searchbox);
        assertEquals("localhost", box.getText());
    }
}
