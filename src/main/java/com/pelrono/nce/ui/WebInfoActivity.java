/*
 * Shows a web page under a title, both taken from the starting intent's extras. The screen's own
 * back button and the system back key go through the same onBackPressed, so both close it with a
 * fast fade. On API 21 and later, the status bar is also recoloured to the app's dark background.
 */
package com.pelrono.nce.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.pelrono.nce.R;
import com.pelrono.nce.ui.components.views.BaseTextView;
import com.pelrono.oauth.Util;

/**
 * Shows the page named by the "url" extra under the title given in the "menu_item" extra.
 */
public class WebInfoActivity extends Activity {
    private static final String MENU_ITEM = "menu_item";
    private static final String URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_info_layout);

        // setStatusBarColor only shows when the window draws the system bar backgrounds and the
        // status bar is not translucent, so both flags are set first.
        if (Util.isLollipop()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.appDarkBackground));
        }

        ((BaseTextView) findViewById(R.id.web_info_title)).setText(getIntent().getStringExtra(MENU_ITEM));
        ((WebView) findViewById(R.id.web_info_web_view)).loadUrl(getIntent().getStringExtra(URL));

        findViewById(R.id.web_info_back_btn_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the on-screen button through onBackPressed so it gets the same fade as
                // the back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so that the fade replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }
}
