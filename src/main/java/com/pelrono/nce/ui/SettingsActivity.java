/*
 * Shows five duration choices (1, 2, 3, 5 and 15 minutes) and stores the tapped one in the shared
 * Settings. On creation it highlights the button whose millisecond constant matches the current
 * duration. Each tap saves that duration's index and recolors all the buttons so only the tapped
 * one looks pressed. Leaving through the back key or the back button container returns RESULT_OK
 * and closes with a fade.
 */
package com.pelrono.nce.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelrono.common.SLog;
import com.pelrono.nce.R;
import com.pelrono.nce.Settings;
import com.pelrono.nce.ui.components.views.BaseTextView;
import com.pelrono.oauth.Util;

import java.util.ArrayList;

public class SettingsActivity extends Activity {
    /**
     * Durations in milliseconds, compared in onCreate against the stored duration value; for
     * example 180000 is 3 × 60 × 1000, the three-minute choice.
     */
    private static final int ONE = 60000, TWO = 120000, THREE = 180000, FIVE = 300000, TEN = 600000, FIFTEEN = 900000;
    private static final String TAG = "SettingsActivity";
    FrameLayout oneMintues, twoMinutes, threeMinutes, fiveMinutes, fifteenMinutes;
    /**
     * Holds every choice button in screen order; changeButtonColor walks this list, so a button
     * left out would never be reset or highlighted.
     */
    ArrayList<FrameLayout> buttons;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        // On Lollipop and later the window draws the status bar itself, in the app's dark
        // background color, instead of leaving it translucent.
        if (Util.isLollipop()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.appDarkBackground));
        }
        oneMintues = (FrameLayout) findViewById(R.id.settings_menu_one_min);
        oneMintues.setTag(ONE);
        twoMinutes = (FrameLayout) findViewById(R.id.settings_menu_two_min);
        twoMinutes.setTag(TWO);
        threeMinutes = (FrameLayout) findViewById(R.id.settings_menu_three_min);
        threeMinutes.setTag(THREE);
        fiveMinutes = (FrameLayout) findViewById(R.id.settings_menu_five_min);
        fiveMinutes.setTag(FIVE);
        fifteenMinutes = (FrameLayout) findViewById(R.id.settings_menu_fifteen_min);
        fifteenMinutes.setTag(FIFTEEN);

        buttons = new ArrayList<>();
        buttons.add(oneMintues);
        buttons.add(twoMinutes);
        buttons.add(threeMinutes);
        buttons.add(fiveMinutes);
        buttons.add(fifteenMinutes);

        for (FrameLayout button : buttons) {
            button.setOnClickListener(onClick);

        }


        // Only an exact match highlights a button; a stored value that matches none of the five
        // cases leaves every button with the colors its layout gives it.
        switch (Settings.getInstance().getDuration().mValue){
            case ONE:
                oneMintues.setBackgroundColor(getResources().getColor(R.color.settingsButtonPressed));
                changeButtonTextColor(oneMintues, true);
                break;
            case TWO:
                twoMinutes.setBackgroundColor(getResources().getColor(R.color.settingsButtonPressed));
                changeButtonTextColor(twoMinutes, true);
                break;
            case THREE:
                threeMinutes.setBackgroundColor(getResources().getColor(R.color.settingsButtonPressed));
                changeButtonTextColor(threeMinutes, true);
                break;
            case FIVE:
                fiveMinutes.setBackgroundColor(getResources().getColor(R.color.settingsButtonPressed));
                changeButtonTextColor(fiveMinutes, true);
                break;
            case FIFTEEN:
                fifteenMinutes.setBackgroundColor(getResources().getColor(R.color.settingsButtonPressed));
                changeButtonTextColor(fifteenMinutes, true);
                break;
        }

        // The on-screen back control takes the same path as the system back key, so both set the
        // result and play the fade.
        findViewById(R.id.settings_back_btn_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * One listener is shared by all five buttons; the view id, not the button's position, picks
     * the duration index that is saved.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SLog.d(TAG, "DURATION: " + Settings.getInstance().getDuration().mValue);
            // Duration indexes: 0 = 1 min, 1 = 2 min, 2 = 3 min, 3 = 5 min, 4 = 15 min
            switch (v.getId()){
                case R.id.settings_menu_one_min:
                    Settings.getInstance().setDuration(0);
                    break;
                case R.id.settings_menu_two_min:
                    Settings.getInstance().setDuration(1);
                    break;
                case R.id.settings_menu_three_min:
                    Settings.getInstance().setDuration(2);
                    break;
                case R.id.settings_menu_five_min:
                    Settings.getInstance().setDuration(3);
                    break;
                case R.id.settings_menu_fifteen_min:
                    Settings.getInstance().setDuration(4);
                    break;
            }
            // Runs after the switch for any id, so an id outside the five cases would save nothing
            // and turn every button to unpressed.
            changeButtonColor(v.getId());
        }
    };

    /**
     * Highlights the button with the given id and resets every other one, so at most one button
     * looks pressed after each tap.
     */
    public void changeButtonColor(int id){
        for (FrameLayout button : buttons) {
            if (button.getId() == id){
                button.setBackgroundColor(getResources().getColor(R.color.settingsButtonPressed));
                changeButtonTextColor(button, true);
            }else{
                button.setBackgroundColor(getResources().getColor(R.color.settingsButtonUnPressed));
                changeButtonTextColor(button, false);
            }

        }
    }

    /**
     * Searches only two levels: the frame's direct LinearLayout children, then their direct
     * BaseTextView children. Text nested deeper, or placed straight in the frame, keeps its color.
     */
    public void changeButtonTextColor(FrameLayout layout, boolean pressed){
        for (int i = 0; i < layout.getChildCount(); i++) {
            View linearLayout = layout.getChildAt(i);
            if (linearLayout instanceof LinearLayout){
                for (int j = 0; j < ((LinearLayout) linearLayout).getChildCount(); j++) {
                    View text = ((LinearLayout) linearLayout).getChildAt(j);

                    if (text instanceof BaseTextView){
                        if (pressed){
                            ((BaseTextView) text).setTextColor(getResources().getColor(R.color.settingsButtonPressedText));
                        }else{
                            ((BaseTextView) text).setTextColor(getResources().getColor(R.color.settingsButtonUnPressedText));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        // When this activity is embedded in a parent activity, the result is set on the parent
        // instead of on this activity.
        if( getParent() == null ) {
            setResult( Activity.RESULT_OK, intent );
        }
        else{
            getParent().setResult( Activity.RESULT_OK, intent );
        }

        finish();
        // Called right after finish so the fast fade replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);

    }
}
