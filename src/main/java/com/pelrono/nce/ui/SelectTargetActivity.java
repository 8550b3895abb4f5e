/*
 * Runs the start screen of a network test: the user types or picks a destination host, starts a
 * test in MainActivity, and can later reopen its results in TestSummaryActivity. onCreate wires
 * the side drawer, the search field, the destination list and the start, results and delete-all
 * buttons. The inner DestinationsCustomAdapter loads saved destinations through DatabaseHelper and
 * draws them as swipeable rows. Results come back through onActivityResult, which keeps the last
 * poll info and value arrays in fields that the results button and onResume read again.
 * toggleListVisibility shows or hides the list, keyed on DestinationList's own visibility flag
 * rather than on View visibility.
 */
package com.pelrono.nce.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.LayoutParams;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.daimajia.swipe.SwipeLayout;
import com.pelrono.common.SLog;
import com.pelrono.common.configuration.Constants;
import com.pelrono.common.utils.OnSwipeTouchListener;
import com.pelrono.entities.Destination;
import com.pelrono.hardware.DeviceInfo;
import com.pelrono.nce.R;
import com.pelrono.nce.Settings;
import com.pelrono.nce.ui.components.DestinationList;
import com.pelrono.nce.ui.components.TargetInput;
import com.pelrono.nce.ui.components.views.BaseTextView;
import com.pelrono.oauth.Util;
import com.pelrono.persistency.DatabaseHelper;
import com.pelrono.protocols.contract.ExecutedPollInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class SelectTargetActivity extends Activity implements OnTouchListener {
    /**
     * Key in the default SharedPreferences that holds the address of the last started destination.
     */
    private static String LAST_DESTINATION = "last_destination";

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them to tell the
     * test, summary and settings screens apart.
     */
    public  static final int SHOW_TARGET_SELECTION = 2;
    public  static final int SHOW_TEST_SUMMARY = 4;
    public  static final int CHANGE_SETTINGS = 6;

    /**
     * Positions in the drawer's settings_items array. Position 3 has no constant, so a tap there,
     * like any unknown position, only closes the drawer.
     */
    private static final int SETTINGS = 0;
    private static final int ABOUT    = 1;
    private static final int FAQ      = 2;
    private static final int TERMS_OF_USE  = 4;

    /**
     * Intent extra key for the partial-results flag, read from returning results and passed on to
     * TestSummaryActivity.
     */
    private static String IS_PARTIAL_RESLUTS = "isPartialResults";
    /**
     * Last partial-results flag from onActivityResult, forwarded whenever the summary screen is
     * opened.
     */
    private boolean isPartialResults;
    private static String TEST_TIME = "testTime";

    private boolean  notPrintingYet;
    private Button     doneButtonInList;
    /**
     * Set from the hadOneCompleteCycle extra of every returning result; onResume shows the results
     * button only when it is true.
     */
    private boolean showResultsBtn;

    private ListView mDrawerList;

    private DrawerLayout mDrawerLayout;

    private LinearLayout mToolTip;

    private ImageView mMenuButton;

    private LinearLayout mContainerLayout;

    private FrameLayout resultsBtn;

    private LinearLayout mResultsBtnConatiner;

    private LinearLayout mMenuButtonContainer;

    private String[] mSettingsMenuItems;

    private SharedPreferences mPrefs;

    /**
     * Poll info of the last test that finished a complete cycle. It is replaced only when a result
     * reports a complete cycle, so an incomplete run keeps the older info.
     */
    private ExecutedPollInfo lastPollInfo;

    private String mLastDestination;

    /**
     * Value arrays from the last test result, forwarded unchanged to TestSummaryActivity.
     * allValues is also replaced by what the summary screen returns.
     */
    private float[] lastLatencyValues;
    float[] allValues;
    /**
     * Created in onCreate once the relaunch check has passed. It stays null if onCreate finished
     * early, which onDestroy checks for.
     */
    DestinationsCustomAdapter destinationsCustomAdapter = null;

    private ListView llDestinations     = null;
    private TargetInput tiSearchBar     = null;

    /**
     * Custom view that holds the list, its done and delete-all buttons, an edit-mode flag and its
     * own visible flag.
     */
    private DestinationList mDestinationList = null;

    private static int count = 0;

    private String TAG = "SelectTargetActivity";
    private String URL = "url";
    /**
     * Time in ms of the last swipe-close of a row, set by the adapter's onClose and read by the
     * list's item click guard.
     */
    private long mLastTimeLayoutSwipedClose = 0L;

    private String MENU_ITEM = "menu_item";

    /**
     * Builds the screen in a fixed order. First the launcher relaunch check, then settings and
     * device info, then the drawer and its menu, then the destination list, the search field and
     * the buttons, and last the initial field text, the adapter and the one-time EULA dialog. The
     * listeners share the fields above, so they all see the same adapter and list state.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_destination);

        // When a launcher MAIN intent arrives while this activity is not the task root, the app is
        // already running in a task. The new instance finishes before any setup so the user
        // returns to the existing screen.
        if ((!isTaskRoot()) && this.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            final String action = getIntent().getAction();

            if (action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();

                return;
            }
        }

        // The Settings singleton is initialised here, before the EULA check and the network flag
        // below read it.
        Settings.getInstance().init(this);

        notPrintingYet = true;

        SLog.d(TAG + " system", "onCreate SelectTargetActivity");

        mSettingsMenuItems = getResources().getStringArray(R.array.settings_items);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A transparent scrim keeps the content behind an open drawer from being dimmed.
        mDrawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));

        mContainerLayout = (LinearLayout) findViewById(R.id.select_desc_top_layout);
        mContainerLayout.setOnTouchListener(this);

        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // The drawer starts as wide as the screen. onResume narrows it to four fifths once the
        // action bar has been laid out.
        int menuWidth = getResources().getDisplayMetrics().widthPixels;

        LayoutParams menuParams = (LayoutParams) mDrawerList.getLayoutParams();

        menuParams.width = menuWidth;
        mDrawerList.setLayoutParams(menuParams);

        // setStatusBarColor exists only from API 21. The translucent flag is cleared and the
        // draw-system-bar-backgrounds flag is set because the colour is not applied without them.
        if (Util.isLollipop()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.appDarkBackground));
        }

        mMenuButton = (ImageView) findViewById(R.id.main_side_menu);
        mMenuButton.setOnTouchListener(this);

        mMenuButtonContainer = (LinearLayout) findViewById(R.id.main_side_menu_container);
        // The menu button container toggles the drawer on the start edge: it closes an open drawer
        // and opens a closed one.
        mMenuButtonContainer.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawers();
                }
                else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        mToolTip = (LinearLayout) findViewById(R.id.tool_tip);

        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, R.id.navigation_drawer_list_item, mSettingsMenuItems));

        mDrawerList.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                SLog.d(TAG, "POS: " + position);

                Intent intent;

                // Settings is started for a result with CHANGE_SETTINGS. About, FAQ and terms all
                // open WebInfoActivity with a title and a bundled asset page under the URL extra.
                switch (position) {
                case SETTINGS:
                    intent = new Intent(SelectTargetActivity.this, SettingsActivity.class);
                    intent.putExtra(MENU_ITEM, SETTINGS);
                    startActivityForResult(intent, CHANGE_SETTINGS);
                    overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                    break;

                case ABOUT:
                    intent = new Intent(SelectTargetActivity.this, WebInfoActivity.class);
                    intent.putExtra(MENU_ITEM, getString(R.string.about));
                    intent.putExtra(URL, "file:///android_asset/html/about_android.html");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                    break;

                case FAQ:
                    intent = new Intent(SelectTargetActivity.this, WebInfoActivity.class);
                    intent.putExtra(MENU_ITEM, getString(R.string.faq));
                    intent.putExtra(URL, "file:///android_asset/html/faq.html");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                    break;

                case TERMS_OF_USE:
                    intent = new Intent(SelectTargetActivity.this, WebInfoActivity.class);
                    intent.putExtra(MENU_ITEM, getString(R.string.terms_of_use));
                    intent.putExtra(URL, "file:///android_asset/html/terms.html");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                    break;

                default:
                    break;
                }
                
                // After any item, including one with no case, the drawer closes 200 ms later. By
                // then the new screen's fade transition has already begun.
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawers();
                    }
                }, 200);
            }
        });
        
        // The version name goes only into the start-up log line. If it cannot be read, a warning
        // is logged and an empty version is logged.
        String version = "";

        try {
            version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (Exception e) {
            Log.w("NC", "Failed to get version number", e);
        }

        Log.i("NC", "NC Express " + version + " started");

        try {
            // Device info must be initialised before isNetworkAvailable is read below. On failure
            // the error is logged and the activity is asked to finish.
            DeviceInfo.getInstance().init(this);
        }
        catch (Exception e) {
            Log.e("NC", "Fatal error initiating components", e);
            finish();
        }

        // Stores the network state seen at start-up in the Settings singleton.
        Settings.getInstance().setIsNetworkAvailable(DeviceInfo.getInstance().isNetworkAvailable());

        destinationsCustomAdapter = new DestinationsCustomAdapter(this);

        mDestinationList = (DestinationList) findViewById(R.id.destinations_componennt);

        doneButtonInList = mDestinationList.getDoneButton();
        // The done button flips the list's edit mode and copies the new mode into the adapter's
        // showMinusButton. The data-set change makes every row redraw with or without its minus
        // button.
        doneButtonInList.setOnClickListener((new OnClickListener() {

            @Override
            public void onClick(View view) {
                mDestinationList.setInEditMode(!mDestinationList.isInEditMode());
                destinationsCustomAdapter.showMinusButton = mDestinationList.isInEditMode();
                destinationsCustomAdapter.notifyDataSetChanged();
            }
        }));

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved value, the default host is used as the last destination.
        mLastDestination = mPrefs.getString(LAST_DESTINATION, "www.nce-default.example");

        resultsBtn = (FrameLayout) findViewById(R.id.show_last_results);
        mResultsBtnConatiner = (LinearLayout) findViewById(R.id.show_last_results_container);

        llDestinations = mDestinationList.getList();

        final ImageButton btnDestinationStart   = (ImageButton) findViewById(R.id.btn_destination_start);
        final Button deleteAllBtn   = mDestinationList.getDeleteAllButton();
        tiSearchBar     = (TargetInput) findViewById(R.id.ti_searchbox);

        tiSearchBar.setOnTouchListener(this);

        // Opens the summary for the stored last result with request code SHOW_TEST_SUMMARY.
        // onActivityResult then takes back the returned allValues array.
        resultsBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TestSummaryActivity.class);
                intent.putExtra(IS_PARTIAL_RESLUTS, isPartialResults);
                intent.putExtra("PollInfo", lastPollInfo);
                intent.putExtra("KEY_LATENCY_VALUES", lastLatencyValues);
                intent.putExtra("KEY_ALL_VALUES", allValues);
                startActivityForResult(intent, SHOW_TEST_SUMMARY);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });

        tiSearchBar.getShowListBtn();

        // The custom IME action gets the id KEYCODE_ENTER, so the editor listener below compares
        // actionId against that key code to spot the Done action.
        tiSearchBar.mEditText.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);
        tiSearchBar.mEditText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                SLog.d(TAG, "click " + actionId + "  key event: " + event);

                // On Done, the field loses focus and the full list is reloaded from the database.
                // The list closes if it is open and the keyboard is hidden. Returning false leaves
                // the event to default handling as well.
                if (actionId == KeyEvent.KEYCODE_ENTER) {
                    SLog.d(TAG, "click enter");
                    v.clearFocus();

                    DatabaseHelper databaseHelper = new DatabaseHelper(SelectTargetActivity.this);
                    destinationsCustomAdapter.fullLocalList = databaseHelper.getLocalDestinations();
                    destinationsCustomAdapter.notifyDataSetChanged();
                    databaseHelper.close();

                    if (mDestinationList.isVisible() == true) {
                        toggleListVisibility();
                    }

                    hideSoftKeyboard(SelectTargetActivity.this, v);
                }

                return false;
            }
        });

        tiSearchBar.mEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field closes the destination list if it is open, so the list
                // never covers the field while typing.
                if (mDestinationList.isVisible() == true) {
                    toggleListVisibility();
                }
            }
        });

        tiSearchBar.mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // A tap on a row copies the row's displayed text into the search field and then toggles
        // the list. The text is read from the row view, not from the adapter.
        llDestinations.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, final View view, int position, long id) {
                // ignore clicks that come right after a swiped item was closed
                if (System.currentTimeMillis() - mLastTimeLayoutSwipedClose < 500) {
                    return;
                }
                final BaseTextView tvDestination = (BaseTextView) view.findViewById(R.id.textview_destination);
                String selectedTarget = tvDestination.getText().toString();

                SLog.d(TAG, selectedTarget);

                tiSearchBar.setText(selectedTarget);
                toggleListVisibility();
            }
        });

        // Touches on the list go to the swipe helper's gesture detector. All four swipe callbacks
        // are empty, so only whether the detector consumed the event matters.
        mDestinationList.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

            public void onSwipeRight() {}
            public void onSwipeLeft() {}
            public void onSwipeBottom() {}
            public void onSwipeTop() {}
        });

        // ACTION_UP restores the normal start image and every other action, such as down, move or
        // cancel, shows the pressed image. Returning false lets the click listener still fire.
        btnDestinationStart.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP){
                    v.setBackgroundResource(R.drawable.big_button);
                }
                else {
                    v.setBackgroundResource(R.drawable.start_btn_clicked);
                }

                Log.d("touchTest", "MotionEvent: " + event);

                return false;
            }
        });

        // Starts a test. It closes the list, stops with a dialog when there is no network, and
        // shows the tooltip instead of starting when the field is blank. Otherwise it launches
        // MainActivity with the parsed destination.
        btnDestinationStart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDestinationList.isVisible() == true) {
                    toggleListVisibility();
                }

                if (!DeviceInfo.getInstance().isNetworkAvailable()) {
                    createNoConnectionDialog();

                    return;
                }

                // The pressed image stays while the test runs; onActivityResult sets the normal
                // image back.
                v.setBackgroundResource(R.drawable.start_btn_clicked);
                
                Intent targetSelectedIntent = new Intent(SelectTargetActivity.this, MainActivity.class);
                // The input is lower-cased before the scheme check, so an upper-case scheme is
                // detected too.
                String inputString = tiSearchBar.getText().toLowerCase();
                
                if (inputString.trim().length() == 0) {
                    Animation animation = AnimationUtils.loadAnimation(SelectTargetActivity.this, R.anim.grow_from_topright_to_bottomleft);
                    mToolTip.setVisibility(View.VISIBLE);
                    mToolTip.setAnimation(animation);
                    animation.start();

                    return;
                }
                
                boolean enableHttps         = inputString.startsWith("https://");
                inputString                 = inputString.replace("https://", "").replace("http://", "");
                Destination selectedTarget  = new Destination(inputString, enableHttps);

                // The stripped address is saved as the last destination before the test starts, so
                // it is the field's text the next time onCreate runs.
                mPrefs.edit().putString(LAST_DESTINATION, selectedTarget.Address).apply();
                targetSelectedIntent.putExtra("SELECTED_TARGET", selectedTarget);

                startActivityForResult(targetSelectedIntent, SelectTargetActivity.SHOW_TARGET_SELECTION);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                SLog.d("threadList", "start test");
            }
        });

        // Delete-all asks for confirmation in the custom dialog. On yes, clearAll empties the
        // database, inserts the default address again and empties both lists. The list is then
        // reloaded from the database so it shows the re-inserted default.
        deleteAllBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogview = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.custom_dialog_root));
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setView(dialogview, 0, 0, 0, 0);
                
                BaseTextView textViewMsg = (BaseTextView) dialogview.findViewById(R.id.custome_dialog_text);
                
                textViewMsg.setText(getString(R.string.clear_all_destinations));
                
                Button mYes = (Button) dialogview.findViewById(R.id.custome_dialog_yes);
                
                mYes.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        destinationsCustomAdapter.clearAll();

                        DatabaseHelper databaseHelper = new DatabaseHelper(SelectTargetActivity.this);
                        destinationsCustomAdapter.fullLocalList = databaseHelper.getLocalDestinations();
                        destinationsCustomAdapter.notifyDataSetChanged();
                        databaseHelper.close();

                        alertDialog.dismiss();
                    }
                });
                
                Button mNo = (Button) dialogview.findViewById(R.id.custome_dialog_no);
                
                mNo.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                
                alertDialog.show();
            }
        });

        // A tap on the click area reloads the list from the database and hides the tooltip and
        // keyboard before toggling the list, so an opened list shows the current saved
        // destinations.
        findViewById(R.id.click_area).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DatabaseHelper databaseHelper = new DatabaseHelper(SelectTargetActivity.this);
                destinationsCustomAdapter.fullLocalList = databaseHelper.getLocalDestinations();
                destinationsCustomAdapter.notifyDataSetChanged();
                databaseHelper.close();

                hideToolTip();
                hideSoftKeyboard(SelectTargetActivity.this, v);
                toggleListVisibility();
            }
        });

        tiSearchBar.mEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                SLog.d(TAG, "afterTextChanged");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                SLog.d(TAG, "beforeTextChanged");
            }

            // Any edit hides the empty-input tooltip and shows the search bar's clear button.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideToolTip();
                tiSearchBar.showXbutton(true);
            }
        });

        // Extras from the starting intent may carry a destination. It is put in the field with the
        // cursor at its end.
        Bundle incomeData = getIntent().getExtras();

        if (incomeData != null) {
            EditText currentEditText = tiSearchBar.mEditText;
            currentEditText.setText(incomeData.getString("KEY_LAST_DESTINATION"));
            currentEditText.setSelection(currentEditText.getText().length());
        }

        // Fills the field with the saved last destination, or the default host if none was saved.
        tiSearchBar.setText(mLastDestination);

        // The adapter is attached only after all listeners are wired, since its getCount already
        // sets the done button's visibility.
        llDestinations.setAdapter(destinationsCustomAdapter);

        // The EULA dialog appears at each start until the user accepts it.
        if (!Settings.getInstance().getIsEulaShownBefore()) {
            showEULA();
        }

        // Keeps the soft keyboard hidden when the screen opens, even though the field holds text.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Shows the no-connection message in the green-button dialog layout. Only its no button is
     * used, relabelled OK, and it just dismisses the dialog.
     */
    private void createNoConnectionDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog_green_buttton, (ViewGroup) findViewById(R.id.custom_dialog_root));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SelectTargetActivity.this);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setView(view, 0, 0, 0, 0);
        BaseTextView textViewMsg = (BaseTextView) view.findViewById(R.id.custome_dialog_text);
        textViewMsg.setText(getString(R.string.dialog_no_connection));
        Button mNo = (Button) view.findViewById(R.id.custome_dialog_no);
        mNo.setText(getString(R.string.ok));
        mNo.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        
        alertDialog.show();
    }

    /**
     * Changes visibility only when the tooltip is showing; the tooltip is hidden with GONE so it
     * frees its layout space.
     */
    public void hideToolTip() {
        if (mToolTip.getVisibility() ==  View.VISIBLE) {
            mToolTip.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard using the window token of the given view, so any view attached to the
     * activity's window works.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Maps the display's exact densityDpi to its bucket name. For example 240 equals DENSITY_HIGH
     * and gives "hdpi". Any value outside the six listed constants returns an empty string.
     */
    public String getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        String resolutionStrName = "";
        int densityDpi = metrics.densityDpi;

        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            resolutionStrName = "ldpi";

        }
        else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            resolutionStrName = "mdpi";

        }
        else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            resolutionStrName = "hdpi";

        }
        else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            resolutionStrName = "xhdpi";

        }
        else if (densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            resolutionStrName = "xxhdpi";

        }
        else if (densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
            resolutionStrName = "xxxhdpi";
        }

        return resolutionStrName;
    }

    /**
     * Logs the number of live JVM threads. Each run posts the next run 3000 ms later on a Handler
     * bound to the calling thread's looper, so once called it repeats for as long as that looper
     * runs.
     */
    public void printThreadCount() {
        Set<Thread> theSet = Thread.getAllStackTraces().keySet();
        Thread[] threadArray = theSet.toArray(new Thread[theSet.size()]);

        SLog.d("threadList", "amount of open threads: " + threadArray.length);
        SLog.d("threadList", "++++++++++++++++++++++++++");

        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                printThreadCount();
            }
        }, 3000);
    }

    /**
     * Handles every returning screen. Shared steps run first: close the list, record
     * showResultsBtn, reset the start button images and texts, and refresh the list. A cancelled
     * result either restarts the test or restores the results button. An OK test result updates
     * the stored values and decides between the results button, the summary screen and the
     * not-completed dialog. An OK summary result shows the button again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDestinationList.isVisible() == true) {
            toggleListVisibility();
        }

        showResultsBtn =  data.getBooleanExtra("hadOneCompleteCycle", false);

        SLog.d("fullCycleTest " + TAG, "showResultsBtn: " + showResultsBtn);

        findViewById(R.id.btn_destination_start).setBackgroundResource(R.drawable.big_button);

        // An exit request finishes the activity. The rest of the method still runs while the
        // activity is finishing.
        if (data.getBooleanExtra("isExitApp", false) == true) {
            finish();
        }

        isPartialResults = data.getBooleanExtra(IS_PARTIAL_RESLUTS, false);

        findViewById(R.id.select_destination_checking_circle).setVisibility(View.GONE);
        ((BaseTextView) findViewById(R.id.main_button_text)).setText(getString(R.string.start_network_capture1));
        ((BaseTextView) findViewById(R.id.main_button_text2)).setText(getString(R.string.start_network_capture2));

        destinationsCustomAdapter.notifyDataSetChanged();

        // Cancellation is checked before the request code, so it covers every request. A restart
        // opens MainActivity again without a SELECTED_TARGET extra.
        if (resultCode == RESULT_CANCELED) {
            if (data.getBooleanExtra("isRestartTest", false)) {
                startActivityForResult(new Intent(this, MainActivity.class), SHOW_TARGET_SELECTION);
                overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
            }
            else {
                if (lastPollInfo != null) {
                    SLog.d("buttonVisibility", "showing button 677");
                    mResultsBtnConatiner.setVisibility(View.VISIBLE);
                }
                else {
                    mResultsBtnConatiner.setVisibility(View.INVISIBLE);
                }
            }
        }
        else if (requestCode == SHOW_TARGET_SELECTION) {
            // The stop-by-user and failed-test flags only decide whether the not-completed dialog
            // appears. Either one being true suppresses it in every branch below.
            boolean isStoppedfullCycleTestByUser = false; 
            isStoppedfullCycleTestByUser = data.getBooleanExtra("TEST_STOP_BY_USER", isStoppedfullCycleTestByUser);

            boolean hadOneCompleteCycle = false;
            hadOneCompleteCycle = data.getBooleanExtra("hadOneCompleteCycle", hadOneCompleteCycle);
            boolean isFailedTest = data.getBooleanExtra(MainActivity.FAILED_TEST, false);

            SLog.d("fullCycleTest " + TAG, "HAD_ONE_COMPLETE_CYCLE 700: " + hadOneCompleteCycle);

            if (resultCode == Activity.RESULT_OK) {
                SLog.d("fullCycleTest " + TAG, "result ok");

                if (hadOneCompleteCycle) {
                    // Poll info is replaced only after a complete cycle, but the two value arrays
                    // below are always replaced, and become null when the extras are missing.
                    lastPollInfo = data.getParcelableExtra("PollInfo");
                }

                lastLatencyValues           = data.getFloatArrayExtra("KEY_LATENCY_VALUES");
                allValues                   = data.getFloatArrayExtra("KEY_ALL_VALUES");

                // There are three outcomes. A positive download average and a latency average of 0 ms
                // or more mean a usable result. Either average negative leads to the not-completed
                // dialog. Anything else, such as a zero download average or no info, hides the button.
                if (lastPollInfo != null && lastPollInfo.mResultSummary != null && lastPollInfo.mResultSummary.mDownloadAverage > 0.0 && lastPollInfo.mResultSummary.mLatencyAverage >= 0) {
                    SLog.d("fullCycleTest " + TAG, "HAD_ONE_COMPLETE_CYCLE 712: " + hadOneCompleteCycle);

                    // A usable result without a complete cycle shows the not-completed dialog and
                    // returns, leaving the results button as before.
                    if (!hadOneCompleteCycle) {
                        SLog.d("showPopUp", "isFailedTest: " + isFailedTest);

                        if (!isStoppedfullCycleTestByUser && !isFailedTest) {
                            createNoLatencyInSingleIterationDialog();
                        }

                        return;
                    }

                    // After a complete cycle the results button appears and the summary opens
                    // right away with the same extras the results button sends.
                    if (hadOneCompleteCycle) {
                        SLog.d("fullCycleTest " + TAG, "showing button 695");
                        mResultsBtnConatiner.setVisibility(View.VISIBLE);

                        Intent intent = new Intent(getApplicationContext(), TestSummaryActivity.class);
                        intent.putExtra(IS_PARTIAL_RESLUTS, isPartialResults);
                        intent.putExtra("PollInfo", lastPollInfo);
                        intent.putExtra("KEY_LATENCY_VALUES", lastLatencyValues);
                        intent.putExtra("KEY_ALL_VALUES", allValues);
                        startActivityForResult(intent, SHOW_TEST_SUMMARY);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }
                    else {
                        mResultsBtnConatiner.setVisibility(View.INVISIBLE);
                    }
                }
                else if (lastPollInfo != null && lastPollInfo.mResultSummary != null && lastPollInfo.mResultSummary.mDownloadAverage < 0.0 || lastPollInfo != null && lastPollInfo.mResultSummary != null && lastPollInfo.mResultSummary.mLatencyAverage < 0) {
                    SLog.d("isStoppedfullCycleTestByUser", "isStoppedByUser: " + isStoppedfullCycleTestByUser);
                    SLog.d("fullCycleTest " + TAG, "HAD_ONE_COMPLETE_CYCLE: " + hadOneCompleteCycle);
                    SLog.d("showPopUp", "isFailedTest: " + isFailedTest);

                    if (!isStoppedfullCycleTestByUser && !isFailedTest) {
                        createNoLatencyInSingleIterationDialog();
                    }
                }
                else {
                    mResultsBtnConatiner.setVisibility(View.INVISIBLE);

                    if (!hadOneCompleteCycle) {
                        SLog.d("showPopUp", "isFailedTest: " + isFailedTest);

                        if (!isStoppedfullCycleTestByUser && !isFailedTest) {
                            createNoLatencyInSingleIterationDialog();
                        }
                        
                        return;
                    }
                }
            }
        }
        else if (requestCode == SHOW_TEST_SUMMARY ) {
            // Only an OK result from the summary brings the button back and replaces allValues
            // with the array the summary returns.
            if (resultCode == Activity.RESULT_OK) {
                SLog.d("buttonVisibility", "showing button 724");
                mResultsBtnConatiner.setVisibility(View.VISIBLE);

                allValues = data.getFloatArrayExtra("KEY_ALL_VALUES");
            }
        }
    }

    /**
     * Hides the results button first, then shows the not-completed message in the green-button
     * dialog with a single OK button.
     */
    private void createNoLatencyInSingleIterationDialog() {
        mResultsBtnConatiner.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog_green_buttton, (ViewGroup) findViewById(R.id.custom_dialog_root));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SelectTargetActivity.this);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setView(view, 0, 0, 0, 0);
        BaseTextView textViewMsg = (BaseTextView) view.findViewById(R.id.custome_dialog_text);
        textViewMsg.setText(getString(R.string.cycle_not_completed_message));
        Button mNo = (Button) view.findViewById(R.id.custome_dialog_no);
        mNo.setText(getString(R.string.ok));
        mNo.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        
        alertDialog.show();
    }

    /**
     * Shows the terms page from the app assets in a WebView dialog. setCancelable(false) keeps
     * back and outside taps from closing it, so the yes button, which records acceptance in
     * Settings, is the way out.
     */
    private void showEULA() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogview = inflater.inflate(R.layout.eula_dilaog_view, (ViewGroup) findViewById(R.id.eula_dialog_root));

        WebView web = (WebView) dialogview.findViewById(R.id.eula_web_view);
        web.loadUrl("file:///android_asset/html/terms.html");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setView(dialogview, 0, 0, 0, 0);
        Button yesBtn = (Button) dialogview.findViewById(R.id.eula_dialog_yes);
        yesBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Settings.getInstance().setEulaAsShown();
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Adapter for the destination list. Rows, count and items come from fullLocalList, while
     * filterForString and itemIsDeletable work on filteredLocalList. As the rows' swipe listener,
     * it keeps predefined destinations from opening and records swipe-close times.
     */
    public class DestinationsCustomAdapter extends BaseAdapter implements SwipeLayout.SwipeListener {
        private String TAG                                  = "DestinationsCustomAdapter";
        private DatabaseHelper databaseHelper               = null;
        private LayoutInflater mInflater                    = null;
        /**
         * Package-visible so the activity can swap in a fresh list from the database before
         * calling notifyDataSetChanged.
         */
        ArrayList<Destination> fullLocalList                = null;
        private ArrayList<Destination> filteredLocalList    = null;

        /**
         * Mirrors DestinationList's edit mode. The done button and the list-closing animation set
         * it, and getView reads it to show minus buttons.
         */
        private boolean showMinusButton = false;

        /**
         * Loads the saved destinations, moves the default host to the front, then closes the
         * helper. The same helper is kept for later deletes and clearAll.
         */
        public DestinationsCustomAdapter(Context context) {
            fullLocalList       = new ArrayList<Destination>();
            filteredLocalList   = new ArrayList<Destination>();
            mInflater           = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            databaseHelper      = new DatabaseHelper(context);
            fullLocalList       = databaseHelper.getLocalDestinations();
            setPreferedDestinationToTopOfList();

            close();
            notifyDataSetChanged();
        }

        /**
         * The default address is inserted again after the wipe, so the database never stays empty.
         * The in-memory lists are emptied, and the caller reloads them.
         */
        public void clearAll() {
            databaseHelper.clearAll();
            databaseHelper.insertDefoultAdress();
            fullLocalList.clear();
            filteredLocalList.clear();
            notifyDataSetChanged();
        }

        /**
         * Title rows can't be deleted. The check locks the adapter so it can't interleave with
         * filterForString rebuilding the filtered list.
         */
        public boolean itemIsDeletable(int position) {
            synchronized (this) {
                if (filteredLocalList.get(position).isTitle) {
                    return false;
                }
    
                return true;
            }
        }

        public void close() {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }

        /**
         * Each row whose address equals the default host is removed, and a new Destination for it
         * with https off is inserted at index 0. The size is unchanged, for example [a, b,
         * default] becomes [default, a, b]. Afterwards filteredLocalList is a copy of
         * fullLocalList, so filtering it leaves the full list whole.
         */
        private void setPreferedDestinationToTopOfList() {
            for (int i = 0; i < fullLocalList.size(); i++) {
                if (fullLocalList.get(i).Address.equals("www.nce-default.example")) {
                    fullLocalList.remove(i);
                    fullLocalList.add(0, new Destination("www.nce-default.example", false));
                }
            }

            filteredLocalList = new ArrayList<Destination>(fullLocalList);
        }

        /**
         * Confirms with a standard dialog before deleting the row at the given position. No
         * cancels without change.
         */
        public void deleteTargetConfirmation(final int position) {
            final Context ctx = SelectTargetActivity.this;

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

            builder.setMessage("Do you want to delete the address?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            deleteTarget(position);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        }

        /**
         * Removes every database row with that position's address, drops the entry from
         * fullLocalList and leaves edit mode. It does not notify the adapter, so callers refresh
         * the list.
         */
        public void deleteTarget(int position) {
            synchronized (this) {
                databaseHelper.deleteTarget(fullLocalList.get(position).Address);
                fullLocalList.remove(position);
                mDestinationList.setInEditMode(false);
            }
        }

        public void filterForString(String newFilter) {
            synchronized (this) {
                filteredLocalList.clear();

                for (int i = 0; i < fullLocalList.size(); i++) {
                    Destination dest = fullLocalList.get(i);

                    if (dest.isTitle) {
                        filteredLocalList.add(dest);
                    }
                    else if (dest.Address.toLowerCase().startsWith(newFilter.toLowerCase())) {
                        filteredLocalList.add(dest);
                    }
                }
            }

            notifyDataSetChanged();
      }

        /**
         * Returning false makes the ListView ask isEnabled for each row, so title rows can't be
         * clicked.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !fullLocalList.get(position).isTitle;
        }

        /**
         * Has a side effect: the done button hides when exactly one destination is left, such as
         * only the default after delete-all, and shows otherwise. The ListView calls this on each
         * data change, so the button follows the list size.
         */
        @Override
        public int getCount() {
            if (fullLocalList.size() == 1) {
                doneButtonInList.setVisibility(View.INVISIBLE);
            }
            else {
                doneButtonInList.setVisibility(View.VISIBLE);
            }

            return fullLocalList.size();
        }

        @Override
        public Object getItem(int position) {
            return fullLocalList.get(position);
        }

        /**
         * The id is just the position, so ids shift when a row before it is deleted.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d("listOrder", "in Adapter: " + fullLocalList.get(position).Address);

            // Runs the reorder on each bind, so the default host stays at index 0. It also resets
            // filteredLocalList to a full copy, which undoes any earlier filter.
            setPreferedDestinationToTopOfList();

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.destination_list_item, parent, Boolean.FALSE);
                SwipeLayout swipeLayout = (SwipeLayout) convertView;
                // The swipe listener is the adapter itself, attached once when a row is inflated
                // and kept when the row is recycled.
                swipeLayout.addSwipeListener(this);
                // A recycled row keeps its denier, so it is added once, with the row.
                swipeLayout.addSwipeDenier(new SwipeLayout.SwipeDenier() {
                    
                    @Override
                    public boolean shouldDenySwipe(MotionEvent event) {
                        SLog.d(TAG, "swiping");

                        // Returning true denies every swipe gesture, so rows can't be dragged open
                        // by hand.
                        return true;
                    }
                });
            }

            BaseTextView textViewDestination = (BaseTextView) convertView.findViewById(R.id.textview_destination);

            Button deleteOneButton = (Button) convertView.findViewById(R.id.destination_list_delete_one_btn);

            // Listeners are set again on each bind because a recycled row may now show a different
            // position. Both delete buttons delete that position and then refresh.
            deleteOneButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteTarget(position);

                    notifyDataSetChanged();
                }
            });

            ImageView itemMinusBtn = (ImageView) convertView.findViewById(R.id.list_item_minus_button);

            itemMinusBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SLog.d(TAG, "click minus");

                    deleteTarget(position);

                    notifyDataSetChanged();
                }
            });

            boolean isPreferedDestination = isPreferedDestination(fullLocalList.get(position).Address);

            // Minus buttons appear only in edit mode and never on predefined destinations, sliding
            // in from the right. Outside edit mode they are GONE.
            if (showMinusButton) {
                if (!isPreferedDestination) {
                    itemMinusBtn.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right));
                    itemMinusBtn.setVisibility(View.VISIBLE);
                }
                else {
                    itemMinusBtn.setVisibility(View.GONE);
                }
            }
            else {
                itemMinusBtn.setVisibility(View.GONE);
            }

            Destination dest = fullLocalList.get(position);

            textViewDestination.setText(dest.Address);

            // Title rows use 16 dp text. Other rows use 20 dp text in the list's dark colour.
            if (dest.isTitle) {
                textViewDestination.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
            else {
                textViewDestination.setTextColor(getResources().getColor(R.color.blackHPEcolor));
                textViewDestination.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }

            return convertView;
        }

        /**
         * A predefined destination is closed at once, without animation, as soon as it starts
         * opening, so its delete button is never reachable.
         */
        @Override
        public void onStartOpen(SwipeLayout layout) {
            TextView textViewDestination = (TextView) layout.findViewById(R.id.textview_destination);

            if (isPreferedDestination(textViewDestination.getText().toString())) {
                layout.close(false);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        /**
         * The close time feeds the 500 ms guard in the list's item click listener.
         */
        @Override
        public void onClose(SwipeLayout layout) {
            mLastTimeLayoutSwipedClose = System.currentTimeMillis();
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    }

    /**
     * Returns -1, the value of MATCH_PARENT as a layout height, for an empty list or one with five
     * or more rows. Otherwise it multiplies the row count by the first child's layout height, so 3
     * rows of 120 px give 360. It needs child 0 to be attached.
     */
    public int getDesiredListHeight(ListView listView, DestinationsCustomAdapter adapter) {
        int height              = -1;
        int listViewCount       = listView.getCount();

        if (listViewCount == 0 || listViewCount >= 5) {
            height = -1;
        }
        else {
            // TODO: Generalize for all rows later
            height = listViewCount * listView.getChildAt(0).getLayoutParams().height;
        }

        return height;
    }

    /**
     * Sizes a list to show all rows at once. Each row is built with no recycled view, measured
     * unconstrained and summed, then one divider is added between each pair. For example 3 rows of
     * 100 px with a 2 px divider give 304.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight    = 0;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem   = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight     += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
    }

    /**
     * Uses DestinationList's own flag, not View visibility. When hiding, the flag drops at once,
     * while edit mode is turned off and the view goes GONE only when the shrink animation ends.
     */
    public void toggleListVisibility() {
        if (mDestinationList.isVisible() == true) {
            // The face area's close listener is removed; the title container keeps its listener,
            // which does nothing once the flag is false.
            findViewById(R.id.face_area).setOnClickListener(null);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shrink_from_bottomleft_to_topright);
        
            animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    mDestinationList.setInEditMode(false);
                    destinationsCustomAdapter.showMinusButton = mDestinationList.isInEditMode();
                    destinationsCustomAdapter.notifyDataSetChanged();

                    mDestinationList.setVisibility(View.GONE);
                }
            });

            mDestinationList.startAnimation(animation);
            mDestinationList.setIsVisible(false);
        }
        else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.grow_from_topright_to_bottomleft);
            mDestinationList.startAnimation(animation);

            mDestinationList.setVisibility(View.VISIBLE);
            mDestinationList.setIsVisible(true);

            // While the list is shown, a tap on the title or face area closes it. The listener
            // checks the flag again, so a tap after the list has closed does nothing.
            OnClickListener onClickListener = new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mDestinationList.isVisible() == true) {
                        toggleListVisibility();
                    }
                }
            };

            findViewById(R.id.main_title_container).setOnClickListener(onClickListener);
            findViewById(R.id.face_area).setOnClickListener(onClickListener);
        }
    }

    @Override
    protected void onResume() {
        // Clears the run and hold flags in Constants each time this screen comes back to the
        // front.
        Constants.SHOULD_RUN = false;
        Constants.HOLD_TEST = false;
        final FrameLayout mActionBarContainer = (FrameLayout) findViewById(R.id.select_destination_action_bar_container);

        // The sizing is posted so it runs after layout, when the action bar height is measured
        // instead of 0. The drawer then starts below the action bar.
        mActionBarContainer.post(new Runnable() {
            
            @Override
            public void run() {
                int actionBarheight = mActionBarContainer.getHeight();

                int menuSizeOpenPrecentage = 4;

                int menuWidth = getResources().getDisplayMetrics().widthPixels / menuSizeOpenPrecentage;

                LayoutParams menuParams = (LayoutParams) mDrawerList.getLayoutParams();

                int menuRightMargin = 5;
                // Integer division happens first, so a 1080 px screen gives 1080 / 5 * 4 = 864 px.
                menuWidth = getResources().getDisplayMetrics().widthPixels / menuRightMargin * 4;
                menuParams.topMargin = actionBarheight;
                menuParams.width = menuWidth;
                mDrawerList.setLayoutParams(menuParams);
            }
        });

        // On resume the button comes back only for a usable result (as in onActivityResult) that
        // reported a complete cycle.
        if (lastPollInfo != null && lastPollInfo.mResultSummary != null && lastPollInfo.mResultSummary.mDownloadAverage > 0.0 && lastPollInfo.mResultSummary.mLatencyAverage >= 0 && showResultsBtn) {
            SLog.d("buttonVisibility", "showing button 913");
            mResultsBtnConatiner.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    /**
     * Filters the adapter and scrolls to the first row when any rows remain.
     */
    protected void filterForString(String sequence) {
        destinationsCustomAdapter.filterForString(sequence);
        int count = destinationsCustomAdapter.getCount();

        if (count > 0) {
            llDestinations.setSelection(0);
        }
    }

    /**
     * Resets the splash flag in the Settings singleton and closes the adapter's database helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Settings.getInstance().isSplashBeenShown = false;
        // The launcher relaunch branch of onCreate finishes before the adapter is made.
        if (destinationsCustomAdapter != null)
            destinationsCustomAdapter.close();
    }

    /**
     * Swaps each predefined destination into index 0 in place. With several, the last one found
     * ends first: [a, P1, b, P2] becomes [P1, a, b, P2] and then [P2, a, b, P1].
     */
    public void placeDefaultAddressAtTopOfList(ArrayList<Destination> fullLocalList) {
        for (int i = 0; i < fullLocalList.size(); i++) {
            if (isPreferedDestination(fullLocalList.get(i).Address)) {
                Collections.swap(fullLocalList, 0, i);
            }
        }
    }

    /**
     * True when the address exactly equals one of the predefined destinations in Constants. The
     * match is case-sensitive and the loop always checks every entry.
     */
    public boolean isPreferedDestination(final String destinationAddress) {
        boolean isPreferedDest = false;

        for (String preferedDest : Constants.PREDEFINED_PELRONO_DESTINATIONS) {
            if (destinationAddress.equals(preferedDest)) {
                isPreferedDest = true;
            }
        }

        return isPreferedDest;
    }

    /**
     * Back closes an open drawer first. Otherwise it asks for confirmation and finishes the
     * activity only on yes.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        else {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogview = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.custom_dialog_root));
        
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setView(dialogview, 0, 0, 0, 0);
            BaseTextView textViewMsg = (BaseTextView) dialogview.findViewById(R.id.custome_dialog_text);
        
            textViewMsg.setText(getText(R.string.are_you_sure_you_want_to_exit));
        
            Button mYes = (Button) dialogview.findViewById(R.id.custome_dialog_yes);
        
            mYes.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        
            Button mNo = (Button) dialogview.findViewById(R.id.custome_dialog_no);
        
            mNo.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        
            alertDialog.show();
        }
    }

    /**
     * Used for the container, menu button and search bar. It never consumes a touch, so their own
     * click and focus handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
