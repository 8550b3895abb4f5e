/*
 * Shows a splash layout and opens SelectTargetActivity after a timer, or opens it at once if
 * Settings.isSplashBeenShown is already set. Opening the next screen sets that flag, so later
 * launches skip the splash. Pressing back during the splash stops the next screen from opening.
 */
package com.pelrono.nce.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelrono.common.configuration.Constants;
import com.pelrono.nce.R;
import com.pelrono.nce.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    private int splashTime = Constants.SPLASH_DURATION;
    /**
     * Written on the UI thread by onBackPressed and read on the Timer's background thread, hence
     * volatile.
     */
    private volatile boolean backWasPressed = false;
    private Timer timer = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 

        if (Settings.getInstance().isSplashBeenShown){
            advanceToNextActivity();
        } else
        {
            setContentView(R.layout.splashscreen);
            
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, not the UI thread.
                    advanceToNextActivity();
                }
            };
            timer = new Timer();
            timer.schedule(task, splashTime);
        }
    }

    @Override
    protected void onDestroy()
    {
        // A splash that is closed or recreated, as on rotation, leaves no timer to start a screen.
        if (timer != null)
            timer.cancel();

        super.onDestroy();
    }
    
    @Override
    public void onBackPressed()
    {
        backWasPressed = true;
        
        super.onBackPressed();
    }

    private void advanceToNextActivity()
    {
        if (!backWasPressed)
        {
            Settings.getInstance().isSplashBeenShown = true;
            startActivity(new Intent(this, SelectTargetActivity.class));   
        }
     
        // Finishing happens in both cases, so back pressed during the splash closes it without
        // opening the next screen.
        finish();
    }    
}
