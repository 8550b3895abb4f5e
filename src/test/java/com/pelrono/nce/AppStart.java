/*
 * Launches the app the way the launcher would and prints what the destination screen shows,
 * without asserting anything. It starts the bwprobe download server, builds the splash screen, and
 * waits in real time until the splash has started its next screen. It then builds that screen,
 * accepts the terms if they are showing, and prints the destination box, both start-button labels,
 * every side-menu entry and every history address.
 */
package com.pelrono.nce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import com.pelrono.entities.Destination;
import com.pelrono.nce.ui.SelectTargetActivity;
import com.pelrono.nce.ui.SplashActivity;
import com.pelrono.nce.ui.components.DestinationList;
import com.pelrono.nce.ui.components.TargetInput;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start command (mvn -B -q test -Dtest=AppStart): launches the app and prints the destination screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        bwprobe.DownloadServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash starts its next screen only after real time has passed
        // (LaunchAndDestinationTest sees nothing at 2 s and the next screen by 4 s). Sleeping 3.5
        // s and then idling the main looper runs that start.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        SelectTargetActivity a = Robolectric.buildActivity(SelectTargetActivity.class, next).setup().get();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Guarded so the run carries on when no terms dialog is showing.
        if (terms != null && terms.isShowing()) {
            terms.findViewById(R.id.eula_dialog_yes).performClick();
        }

        System.out.println("Destination: " + ((TargetInput) a.findViewById(R.id.ti_searchbox)).getText());
        System.out.println("Start button: " + ((TextView) a.findViewById(R.id.main_button_text)).getText() + " / "
                + ((TextView) a.findViewById(R.id.main_button_text2)).getText());
        // Reading the adapter instead of child views lists every item, including rows that were
        // never laid out.
        Adapter menu = ((ListView) a.findViewById(R.id.left_drawer)).getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            System.out.println("Menu: " + menu.getItem(i));
        }
        Adapter history = ((DestinationList) a.findViewById(R.id.destinations_componennt)).getList().getAdapter();
        for (int i = 0; i < history.getCount(); i++) {
            System.out.println("History: " + ((Destination) history.getItem(i)).Address);
        }
    }
}
