/*
 * Drives the destination screen under Robolectric to check the history list, the side menu and the
 * settings screen. Helpers seed and read the destination table through their own DatabaseHelper
 * and read the visible rows of a ListView. open, idle, frames and dialogText come from
 * LaunchAndDestinationTest, so each test starts with the terms already accepted.
 */
package com.pelrono.nce;

import static com.pelrono.nce.LaunchAndDestinationTest.dialogText;
import static com.pelrono.nce.LaunchAndDestinationTest.frames;
import static com.pelrono.nce.LaunchAndDestinationTest.idle;
import static com.pelrono.nce.LaunchAndDestinationTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.pelrono.entities.Destination;
import com.pelrono.nce.ui.SelectTargetActivity;
import com.pelrono.nce.ui.SettingsActivity;
import com.pelrono.nce.ui.WebInfoActivity;
import com.pelrono.nce.ui.components.DestinationList;
import com.pelrono.nce.ui.components.TargetInput;
import com.pelrono.persistency.DatabaseHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Destination history, side menu and settings. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndMenuTest {
    /**
     * Must match the address that DatabaseHelper seeds on creation.
     */
    static final String DEFAULT = "www.nce-default.example";

    /**
     * Each address is inserted in turn, so the last one is the newest. The helper is closed
     * afterwards so the screen's own helper opens the database afresh.
     */
    static void tested(String... addresses) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (String address : addresses) {
            db.insertNewTarget(address);
        }
        db.close();
    }

    /**
     * Returns addresses in stored order: newest first, with the seeded default last unless it was
     * used again.
     */
    static List<String> stored() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        List<String> list = new ArrayList<>();
        for (Destination d : db.getLocalDestinations()) {
            list.add(d.Address);
        }
        db.close();
        return list;
    }

    /**
     * Idles first so that list changes posted to the main looper are laid out. Only laid-out
     * children are read, so the result covers visible rows only.
     */
    static List<String> shown(ListView lv) {
        idle(10);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            list.add(((TextView) lv.getChildAt(i).findViewById(R.id.textview_destination)).getText().toString());
        }
        return list;
    }

    /**
     * i is a child index among the rows currently laid out.
     */
    static View row(ListView lv, int i, int id) {
        return lv.getChildAt(i).findViewById(id);
    }

    /**
     * Assumes the background is a ColorDrawable; any other background throws a ClassCastException.
     */
    static int colour(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void historyListFillsBoxEditsAndDeletes() {
        // Stored as c, b, a, default, but the screen is expected to show the default on the first
        // row and the rest newest first.
        tested("a.example", "b.example", "c.example");
        SelectTargetActivity a = open();
        DestinationList list = a.findViewById(R.id.destinations_componennt);
        ListView lv = list.getList();
        View clickArea = a.findViewById(R.id.click_area);
        clickArea.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList(DEFAULT, "c.example", "b.example", "a.example"), shown(lv));

        // Position 2 of [default, c, b, a] is b.example. Picking it fills the box and hides the
        // list.
        shadowOf(lv).performItemClick(2);
        assertEquals("b.example", ((TargetInput) a.findViewById(R.id.ti_searchbox)).getText());
        assertFalse(list.isVisible());

        clickArea.performClick();
        Button done = list.getDoneButton();
        // The done button toggles edit mode. In edit mode it reads "done" and the minus buttons
        // appear; the next press restores "edit" and hides them.
        done.performClick();
        shown(lv);
        assertEquals(a.getString(R.string.done), done.getText().toString());
        assertEquals(View.VISIBLE, row(lv, 1, R.id.list_item_minus_button).getVisibility());
        done.performClick();
        shown(lv);
        assertEquals(a.getString(R.string.edit), done.getText().toString());
        assertEquals(View.GONE, row(lv, 1, R.id.list_item_minus_button).getVisibility());

        done.performClick();
        shown(lv);
        // In edit mode the minus button on row 1 removes c.example at once. The delete button on
        // row 2 then removes a.example.
        row(lv, 1, R.id.list_item_minus_button).performClick();
        assertEquals(Arrays.asList(DEFAULT, "b.example", "a.example"), shown(lv));
        row(lv, 2, R.id.destination_list_delete_one_btn).performClick();
        assertEquals(Arrays.asList(DEFAULT, "b.example"), shown(lv));
        // Storage agrees, in its own order: b first, the default last.
        assertEquals(Arrays.asList("b.example", DEFAULT), stored());

        // This is the fourth press of the button since the list opened, so it leaves edit mode
        // before the clear-all.
        done.performClick();
        list.getDeleteAllButton().performClick();
        assertEquals(a.getString(R.string.clear_all_destinations), dialogText());
        // Answering "no" keeps both rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.custome_dialog_no).performClick();
        assertEquals(Arrays.asList(DEFAULT, "b.example"), shown(lv));
        list.getDeleteAllButton().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custome_dialog_yes).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After "yes", only the default is left, both on screen and in storage.
        assertEquals(Arrays.asList(DEFAULT), shown(lv));
        assertEquals(Arrays.asList(DEFAULT), stored());
    }

    @Test
    public void sideMenuListsItemsAndOpensScreens() {
        SelectTargetActivity a = open();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        ListView menu = a.findViewById(R.id.left_drawer);
        // The drawer slides in while frames are drawn, so the item views exist only after frames
        // runs.
        a.findViewById(R.id.main_side_menu_container).performClick();
        frames(a);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            items.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.settings_items)), items);
        // Position 3 starts no screen.
        menu.performItemClick(null, 3, 3);
        assertNull(shadowOf(a).getNextStartedActivity());

        // Position 0 opens settings for a result with CHANGE_SETTINGS and then closes the drawer.
        shadowOf(menu).performItemClick(0);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(SelectTargetActivity.CHANGE_SETTINGS, settings.requestCode);
        frames(a);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Menu positions 1, 2 and 4 open the about, FAQ and terms pages. For example, position 2
        // shows the FAQ title and loads the faq.html asset.
        int[] positions = {1, 2, 4};
        int[] titles = {R.string.about, R.string.faq, R.string.terms_of_use};
        String[] pages = {"about_android", "faq", "terms"};
        for (int i = 0; i < 3; i++) {
            menu.performItemClick(null, positions[i], positions[i]);
            Intent intent = shadowOf(a).getNextStartedActivity();
            // The started intent is built into a WebInfoActivity to check its title extra and the
            // page it loads.
            WebInfoActivity w = Robolectric.buildActivity(WebInfoActivity.class, intent).setup().get();
            assertEquals(a.getString(titles[i]), ((TextView) w.findViewById(R.id.web_info_title)).getText().toString());
            WebView web = w.findViewById(R.id.web_info_web_view);
            assertEquals("file:///android_asset/html/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void settingsStoresAndHighlightsTestLength() {
        SelectTargetActivity a = open();
        ListView menu = a.findViewById(R.id.left_drawer);
        menu.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        int pressed = a.getResources().getColor(R.color.settingsButtonPressed);
        View three = s.findViewById(R.id.settings_menu_three_min);
        three.performClick();
        // Three minutes is stored as 3 × 60 × 1000 = 180000 ms.
        assertEquals(3 * 60 * 1000, Settings.getInstance().getDuration().mValue);
        // Only the chosen length takes the pressed colour.
        assertEquals(pressed, colour(three));
        assertNotEquals(pressed, colour(s.findViewById(R.id.settings_menu_two_min)));

        // Back finishes settings with RESULT_OK. Handing that result to the destination screen
        // leaves it open.
        s.findViewById(R.id.settings_back_btn_container).performClick();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertFalse(a.isFinishing());
    }

    @Test
    public void addressTestedAgainMovesToTheTopOnce() {
        // a.example is stored once and moves to the top, giving [default, a, b].
        tested("a.example", "b.example", "a.example");
        SelectTargetActivity a = open();
        a.findViewById(R.id.click_area).performClick();
        ListView lv = ((DestinationList) a.findViewById(R.id.destinations_componennt)).getList();
        assertEquals(Arrays.asList(DEFAULT, "a.example", "b.example"), shown(lv));
    }

    @Test
    public void predefinedAddressKeepsNoMinusButtonWhenRowsMoveUp() {
        tested("www.vendor.example", "a.example");
        SelectTargetActivity a = open();
        a.findViewById(R.id.click_area).performClick();
        DestinationList list = a.findViewById(R.id.destinations_componennt);
        ListView lv = list.getList();
        list.getDoneButton().performClick();
        assertEquals(Arrays.asList(DEFAULT, "a.example", "www.vendor.example"), shown(lv));
        assertEquals(View.VISIBLE, row(lv, 1, R.id.list_item_minus_button).getVisibility());
        assertEquals(View.GONE, row(lv, 2, R.id.list_item_minus_button).getVisibility());
        row(lv, 1, R.id.list_item_minus_button).performClick();
        assertEquals(Arrays.asList(DEFAULT, "www.vendor.example"), shown(lv));
        assertEquals(View.GONE, row(lv, 1, R.id.list_item_minus_button).getVisibility());
    }

    @Test
    public void storedLengthIsHighlightedOnTheNextVisit() {
        open();
        int pressed = RuntimeEnvironment.getApplication().getResources().getColor(R.color.settingsButtonPressed);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no length chosen yet, the two-minute button is highlighted.
        assertEquals(pressed, colour(s.findViewById(R.id.settings_menu_two_min)));
        s.findViewById(R.id.settings_menu_fifteen_min).performClick();

        open();
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fifteen-minute choice carries over to a settings screen built later.
        assertEquals(pressed, colour(s.findViewById(R.id.settings_menu_fifteen_min)));
        assertNotEquals(pressed, colour(s.findViewById(R.id.settings_menu_two_min)));
    }
}
