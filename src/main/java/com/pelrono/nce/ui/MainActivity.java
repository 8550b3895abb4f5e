/*
 * Runs one network test against the destination passed in the launch intent and returns its
 * results to the calling screen. On a fresh launch it binds to PollingEngineService, and a second
 * after resume it hands the destination to the bound engine together with the retained State,
 * which the engine calls back through IState. State turns those callbacks into Messages on
 * mUiThreadHandler. That handler switches between the connectivity view and the test view, feeds
 * progress to TestUiView, and on TEST_FINISH packs the collected latency, loss and download values
 * into the result intent. State outlives a rotation through onRetainNonConfigurationInstance, so
 * the bound service, the running task and the collected values survive while the new screen
 * reattaches its own handler; only a real exit stops the task and unbinds.
 */
package com.pelrono.nce.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.pelrono.common.SLog;
import com.pelrono.common.configuration.Constants;
import com.pelrono.entities.Destination;
import com.pelrono.hardware.DeviceInfo;
import com.pelrono.hardware.location.LocationService;
import com.pelrono.nce.Duration;
import com.pelrono.nce.IState;
import com.pelrono.nce.R;
import com.pelrono.nce.Settings;
import com.pelrono.nce.tracker.Tracker;
import com.pelrono.nce.ui.components.CheckingConnectivityView;
import com.pelrono.nce.ui.components.ProgressUpdate;
import com.pelrono.nce.ui.components.StatusUpdate;
import com.pelrono.nce.ui.components.TestUiView;
import com.pelrono.nce.ui.components.UserSelectionUpdate;
import com.pelrono.nce.ui.components.views.BaseButton;
import com.pelrono.nce.ui.components.views.BaseTextView;
import com.pelrono.oauth.Util;
import com.pelrono.persistency.DatabaseHelper;
import com.pelrono.pollingengine.PollingEngineBinder;
import com.pelrono.pollingengine.PollingEngineService;
import com.pelrono.protocols.contract.ExecutedPollInfo;
import com.pelrono.protocols.contract.ProtocolInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends Activity implements CheckingConnectivityView.ConectivityListener,
		TestUiView.ProgressUpdateListener {
	private String TAG = getClass().getSimpleName();

	/**
	 * Message codes are negative so they never equal the default what of zero that State.updateUi
	 * leaves on its messages; those messages fall through to the last branch of the handler.
	 */
	private static int CHANGE_VIEW = -27;
	private static int TEST_FINISH = -26;
	private static int UPDATE_LATENCY = -24;
	private static int EXECUTER_ENABLED = -25;
	/**
	 * Result-intent key, set true when the returned values come from a run that did not finish
	 * normally.
	 */
	private static String IS_PARTIAL_RESLUTS = "isPartialResults";
	public static String FAILED_TEST = "failedTest";
	/**
	 * Request code matched in onActivityResult when a target-selection screen returns a new
	 * destination.
	 */
	public static final int SHOW_TARGET_SELECTION = 0x00000002;
	public static final int SHOW_TEST_SUMMARY = 0x00000004;
	public static final int CONECTIVITY_CHECKED = 0x00000006;
	private static final int TAB_COUNT = 0x00000003;
	// key for last used destination
	public final static String KEY_LAST_DESTINATION = "KEY_LAST_DESTINATION";

	/*
	 * Constants for bundle extra entries
	 */
	public final static String SELECTED_TARGET = "SELECTED_TARGET";

	/**
	 * The stop-warning dialog is kept in fields so onDestroy can dismiss it if it is still showing
	 * when the screen closes.
	 */
	AlertDialog.Builder builder;
	AlertDialog alertDialog = null;

	/*
	 * used when screen orientation is changes and we do not want to destroy the
	 * state
	 */
	State state = null;
	/**
	 * Set only by onRetainNonConfigurationInstance; onDestroy reads it to tell a rotation from a
	 * real exit.
	 */
	private boolean isConfigurationChanging = false;

	/*
	 * In this variable we store last destination which was selected for ping
	 * test. This is useful when we switch rotation screen.
	 */
	Destination previousTarget = null;

	/**
	 * Stays null when onCreate returns early for lack of a target, which is how onDestroy knows no
	 * receiver was registered.
	 */
	private IntentFilter intentFilter = null;

	Handler mUiThreadHandler = null;

	CheckingConnectivityView mCheckingConnectivityView;
	private TestUiView testUiView;

	/**
	 * Volatile because it is read in the handler and written from callbacks. While true, progress,
	 * status and partial-test messages are dropped; startTask clears it and stopRunningProtocols
	 * sets it again.
	 */
	private volatile boolean stopUiUpdates = true;
	boolean mShowNoAvailableText;

	/**
	 * Duration captured when the task starts; both the Start and the Stop tracker events report
	 * it.
	 */
	private Duration m_durationAtStart = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy; every broadcast goes to
	 * receivedBroadcast.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			receivedBroadcast(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		SLog.d(TAG + " system", "onCreate MainActivity");
		// setStatusBarColor exists only from Lollipop on, and the translucent flag must be cleared
		// and bar drawing enabled for the colour to show.
		if (Util.isLollipop()) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.toolBarColor));
		}

		// Raises the priority of the calling thread, which here is the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

		mTestStartTime = System.currentTimeMillis();
		// HOLD_TEST is set true by stopTest on a mid-test bandwidth failure, so it is cleared here
		// before this screen's run.
		Constants.SHOULD_RUN = true;
		Constants.HOLD_TEST = false;
		// if screen rotation is going on, then we must reuse the state
		state = (State) getLastNonConfigurationInstance();

		// if we are not on screen rotation then initialize UI and other objects
		if (state == null) {
			// Binding through the application context ties the connection to the app rather than
			// this Activity instance, so a rotation does not drop it. The binder arrives later in
			// svcConn.onServiceConnected, and onDestroy unbinds only on a real exit.
			state = new State();
			getApplicationContext()
					.bindService(
							new Intent(this, PollingEngineService.class),
							state.svcConn,
							Context.BIND_AUTO_CREATE);
		}

		// get target passed in extra
		Destination defaultTarget = null;
		// getExtras returns null when the screen is launched without extras; the
		// NullPointerException is caught and the null target then takes the early return below.
		try {
			defaultTarget = getIntent().getExtras().getParcelable(
					SELECTED_TARGET);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// After this return the screen stays up with no handler, views or receiver set up, while
		// State exists and the service may already be bound; onDestroy still unbinds it.
		if (defaultTarget == null) {
			Log.e("NC", "Selected target passing error");
			return;
		}

		previousTarget = defaultTarget;
		// A rotation keeps the running task in the retained state, so only a fresh launch starts
		// one, and a kept task goes on reporting to this screen.
		startTaskRun = getLastNonConfigurationInstance() == null;
		// On a fresh launch this is true, so progress messages are ignored until startTask clears
		// it; after a rotation it is false and the kept run keeps updating the view.
		stopUiUpdates = startTaskRun;

		SLog.d(TAG, "current destination: " + defaultTarget.Address);
		// persist this destination in db
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.insertNewTarget(defaultTarget.Address);
		dbHelper.close();

		testUiView = (TestUiView) this.findViewById(R.id.test_ui_view_layout);
		// Makes this screen receive the latency, loss and download values the test view measures.
		testUiView.setProgressUpdateListener(this);
		testUiView.showNoDataAvailableText(false);
		mCheckingConnectivityView = (CheckingConnectivityView) findViewById(R.id.CheckingConectivityView);
		mCheckingConnectivityView.setVisibility(View.VISIBLE);
		mCheckingConnectivityView.setDestination(previousTarget);
		mCheckingConnectivityView.setListener(this);

		// Created on the UI thread, the handler uses the main looper, so everything below runs on
		// the UI thread whatever thread State posts from.
		mUiThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.d("internetTest", "messsag: " + msg.what);
				// A message left for this screen after a rotation replaced it goes to the screen
				// that now holds the task.
				if (state.mHandler != this) {
					state.mHandler.sendMessage(Message.obtain(msg));
					return;
				}
				UserSelectionUpdate userSelectionUpdate;
				// Checked before the what codes and before stopUiUpdates, so a ping-failure
				// selection marks the view as bandwidth-only even while other updates are being
				// dropped.
				if (msg.obj instanceof UserSelectionUpdate) {
					userSelectionUpdate = (UserSelectionUpdate) msg.obj;
					if (userSelectionUpdate.messageId == R.string.ping_test_failed_message) {
						testUiView.isOnlyBandwidth = true;
						Log.d("internetTest", "messsag 152 : " + msg.what);
					}

				}
				// CHANGE_VIEW carries a Boolean from State.toggleConectivityDcreen.
				if (msg.what == CHANGE_VIEW) {

					Animation fadeOut = AnimationUtils.loadAnimation(
							getApplicationContext(),
							android.R.anim.fade_out);
					Animation fadeIn = AnimationUtils.loadAnimation(
							getApplicationContext(),
							android.R.anim.fade_in);

					Log.d("internetTest", "messsag: " + msg.what);

					// Fades the connectivity view back in only when it is hidden and obj is true.
					// Every other case, including true while it is already visible, fades it out
					// and fades the test view in.
					if (mCheckingConnectivityView.getVisibility() == View.GONE
							&& (Boolean) msg.obj) {
						Log.d("internetTest", "checking is gone");
						mCheckingConnectivityView.startAnimation(fadeIn);
						fadeIn.setAnimationListener(new MyAnimationListener(
								mCheckingConnectivityView, View.VISIBLE));
						// Visibility is set at once as well; MyAnimationListener repeats the
						// change at the start or end of the animation.
						mCheckingConnectivityView.setVisibility(View.VISIBLE);

						mCheckingConnectivityView.setDestination(previousTarget);
						mCheckingConnectivityView
								.setListener(MainActivity.this);
					} else {
						mCheckingConnectivityView.startAnimation(fadeOut);
						fadeOut.setAnimationListener(new MyAnimationListener(
								mCheckingConnectivityView, View.GONE));
						mCheckingConnectivityView.setVisibility(View.GONE);

						testUiView.startAnimation(fadeIn);
						fadeIn.setAnimationListener(new MyAnimationListener(
								testUiView, View.VISIBLE));

					}
				} else if (msg.what == TEST_FINISH) {
					// NOT_VALIDATED reaches here from State.testNotValidated; it cancels with no
					// measured data and closes straight away, unlike moveBckToMain, which shows a
					// dialog for the same result.
					if (msg.obj.equals(RunResult.NOT_VALIDATED)) {
						Intent b = new Intent();
						if (getParent() == null) {
							setResult(Activity.RESULT_CANCELED, b);
						} else {
							getParent().setResult(Activity.RESULT_CANCELED, b);
						}
						b.putExtra(IS_PARTIAL_RESLUTS, false);

						SLog.d("threadList", "finish at 179");

						finish();

						overridePendingTransition(R.anim.fade_in,
								R.anim.fade_out);
						return;
					}
					// init result intent extras
					Intent b = new Intent();
					if (getParent() == null) {
						setResult(Activity.RESULT_OK, b);
					} else {
						getParent().setResult(Activity.RESULT_OK, b);
					}

					if (state.mLastWasBadDestination) {
						b.putExtra(KEY_LAST_DESTINATION,
								state.mLastDestination);
					}
					// mLastExecutedPollInfo was stored by notifyTaskStop before it posted this
					// message.
					b.putExtra("PollInfo", state.mLastExecutedPollInfo);

					// The boxed list is copied into a float array for the intent; the null and
					// size checks also keep createLatencyDataArray from ever seeing an empty list.
					if (state.mLatencyValues != null
							&& state.mLatencyValues.size() > 0) {
						float[] latencyValues = null;
						latencyValues = new float[state.mLatencyValues.size()];
						for (int i = 0; i < state.mLatencyValues.size(); i++) {
							latencyValues[i] = state.mLatencyValues.get(i);
						}

						b.putExtra("KEY_LATENCY_VALUES", latencyValues);
						b.putExtra("KEY_LATENCY_DATA", createLatencyDataArray());
					}

					if (state.mLossPercentsAllLatencyAndPacketLossValues != null
							&& state.mLossPercentsAllLatencyAndPacketLossValues
									.size() > 0) {
						float[] allValues = null;
						allValues = new float[state.mLossPercentsAllLatencyAndPacketLossValues
								.size()];
						for (int i = 0; i < state.mLossPercentsAllLatencyAndPacketLossValues
								.size(); i++) {
							allValues[i] = state.mLossPercentsAllLatencyAndPacketLossValues
									.get(i);
						}
						b.putExtra("KEY_ALL_VALUES", allValues);
					}

					// The download summary is added only when values exist, and the test time is
					// stored then or when a complete cycle was seen.
					if (state.mDownloadValues != null
							&& state.mDownloadValues.size() > 0) {
						b.putExtra("KEY_DOWNLOAD_VALUES",
								createDownloadDataArray());
						setNewTestTime();
					}
					Log.d("fullCycleTest " + TAG, "state.hasOneCompleteCycle: "
							+ state.hasOneCompleteCycle);
					Log.d("fullCycleTest " + TAG, "finish at 238");
					b.putExtra("hadOneCompleteCycle", state.hasOneCompleteCycle);

					if (state.hasOneCompleteCycle) {
						setNewTestTime();
					}

					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else if (msg.what == EXECUTER_ENABLED) {
					mCheckingConnectivityView
							.toggleStopButton((Boolean) msg.obj);
				} else if (testUiView != null) {
					if (stopUiUpdates) {
						return;
					}
					super.handleMessage(msg);

					// A ProgressUpdate carries a measured value and whether it is precise, and
					// goes to the test view.
					if (msg.obj instanceof ProgressUpdate) {
						ProgressUpdate update = (ProgressUpdate) msg.obj;
						SLog.d("message", update.mVal1 + ", "
								+ update.isPrecise);

						if (testUiView != null) {
							testUiView.updateResult(update);
						}
					} else if (msg.obj instanceof StatusUpdate) {
						testUiView.setStatus((StatusUpdate) msg.obj);
					} else if (msg.obj instanceof UserSelectionUpdate) {
						// ask the user whether to continue with a partial test
						showPartiallyTestMessage((UserSelectionUpdate) msg.obj);
					}
				}
			}

		};

		state.attach(this, mUiThreadHandler);
		// A kept task goes on in this screen: its stop button works, and a test already under way
		// shows the live view again, its progress counted from now.
		if (!startTaskRun) {
			state.releaseStopButton();
			if (Settings.getInstance().getIsTestRunning()) {
				state.toggleConectivityDcreen(false);
				prepareTestUi(state.mLastDestination, null);
			}
		}

		// register to detect network status changes
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(mBroadcastReceiver, intentFilter);
		// The tracker started here is stopped in onDestroy.
		Tracker.getInstance().start(this);
		Tracker.getInstance().dispatch();
	}

	/**
	 * Stores the current local date as dd/MM/yy and time as kk:mm in the default shared
	 * preferences. kk counts hours from 1 to 24, so 9:05 in the morning is stored as 09:05 and
	 * half past midnight as 24:30.
	 */
	public void setNewTestTime() {
		// store the time of the current time
		long currentTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);

		SimpleDateFormat dtfmtDate = new SimpleDateFormat("dd/MM/yy");
		SimpleDateFormat dtfmtTime = new SimpleDateFormat("kk:mm");
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("testTimeDate", dtfmtDate.format(calendar.getTime()))
				.commit();
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("testTime", dtfmtTime.format(calendar.getTime()))
				.commit();
	}

	/**
	 * Summarises state.mDownloadValues as Float avg, min and max in a map for the result intent.
	 * The list must not be empty, because of get(0) and the division; callers check its size
	 * first. min starts from the first value and max from 0, e.g. [2.0, 5.0, 3.5] gives min 2.0,
	 * max 5.0, avg 10.5/3 = 3.5.
	 */
	public HashMap createDownloadDataArray() {

		float minValue = state.mDownloadValues.get(0);
		float sumDown = 0f;
		float maxValue = 0f;

		for (int i = 0; i < state.mDownloadValues.size(); i++) {
			if (state.mDownloadValues.get(i) > maxValue) {
				maxValue = state.mDownloadValues.get(i);
			}
			if (state.mDownloadValues.get(i) < minValue) {
				minValue = state.mDownloadValues.get(i);
			}
			sumDown += state.mDownloadValues.get(i);
		}

		float avgValue = sumDown / state.mDownloadValues.size();

		HashMap dataMap = new HashMap();
		dataMap.put("avg", avgValue);
		dataMap.put("min", minValue);
		dataMap.put("max", maxValue);

		return dataMap;
	}

	/**
	 * Same summary for state.mLatencyValues, also requiring a non-empty list, e.g. [40, 25, 31]
	 * gives min 25, max 40 and avg 96/3 = 32.
	 */
	public HashMap createLatencyDataArray() {
		float minValue = state.mLatencyValues.get(0);
		float sumLat = 0f;
		float maxValue = 0f;

		for (int i = 0; i < state.mLatencyValues.size(); i++) {
			if (state.mLatencyValues.get(i) > maxValue) {
				maxValue = state.mLatencyValues.get(i);
			}
			if (state.mLatencyValues.get(i) < minValue) {
				minValue = state.mLatencyValues.get(i);
			}
			sumLat += state.mLatencyValues.get(i);
		}

		float avgValue = sumLat / state.mLatencyValues.size();

		HashMap dataMap = new HashMap();
		dataMap.put("avg", avgValue);
		dataMap.put("min", minValue);
		dataMap.put("max", maxValue);

		return dataMap;
	}

	/**
	 * Acts only once the engine binder is connected; without it a stop request is silently
	 * ignored.
	 */
	public void stopTest(RunResult result, boolean failedBandwidth) {
		if (state == null) {
			return;
		}
		if (state.pollingEngineBinder != null) {
			// A mid-test bandwidth failure does not stop the engine here. It sets HOLD_TEST and
			// shows a dialog whose button stops the task, and isStopInMidTest later keeps
			// notifyTaskStop from posting TEST_FINISH and moveBckToMain from storing the test time
			// a second time.
			if (result == RunResult.MID_TEST_BW_FAIL) {
				Constants.HOLD_TEST = true;
				int messageId = failedBandwidth ? R.string.mid_test_download_fails_debug_bandwidth
						: R.string.mid_test_download_fails_debug_latency;
				showMidTestStopMessage(messageId);
				isStopInMidTest = true;
			} else {
				// Any other result stops the engine, which then reports through
				// State.notifyTaskStop.
				stopRunningProtocols();
				mCheckingConnectivityView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pauses the engine's current task; it needs a connected binder because there is no null
	 * check.
	 */
	public void holdProccess() {
		state.pollingEngineBinder.holdTask();
	}

	/**
	 * Resumes a held task by sending an approving UserSelectionUpdate to the engine.
	 */
	public void releaseProccess() {
		UserSelectionUpdate m = new UserSelectionUpdate();
		m.userApproved = true;
		state.pollingEngineBinder.updateTask(m);

	}

	@Override
	public void showStopWarning() {
		// The task is held while the question is open, so no is answered by releaseProccess and
		// yes by leaving with the values measured so far.
		holdProccess();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog,
				(ViewGroup) findViewById(R.id.custom_dialog_root));
		builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		alertDialog = builder.create();
		alertDialog.setView(layout, 0, 0, 0, 0);

		BaseTextView text = (BaseTextView) layout
				.findViewById(R.id.custome_dialog_text);
		text.setText(getText(R.string.are_you_sure_you_want_to_exit));

		Button yes = (Button) layout.findViewById(R.id.custome_dialog_yes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SLog.d(TAG, "clicked yes");
				// The held task is not stopped here and the dialog is not dismissed; onDestroy
				// stops the task on a real exit and dismisses the dialog kept in the field.
				moveBckToMain(RunResult.INTERRUPTED_STOP_REQUEST, null);
				mCheckingConnectivityView.setDialogVisibility(false);

			}
		});

		Button no = (Button) layout.findViewById(R.id.custome_dialog_no);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SLog.d(TAG, "clicked no");
				releaseProccess();
				mCheckingConnectivityView.setDialogVisibility(false);
				alertDialog.dismiss();
			}
		});
		alertDialog.show();

	}

	/**
	 * Move back to main view, after the test is done.
	 * 
	 * @param result
	 *            Result type of the test run
	 * @param pollInfo
	 *            poll info to return, or null to use the last executed one
	 */
	public void moveBckToMain(RunResult result, ExecutedPollInfo pollInfo) {
		// A restart cancels the result and reports only whether a full cycle was reached.
		if (result.equals(RunResult.RESTRAT_TEST)) {
			Intent b = new Intent();
			if (getParent() == null) {
				setResult(Activity.RESULT_CANCELED, b);
			} else {
				getParent().setResult(Activity.RESULT_CANCELED, b);
			}

			Log.d("fullCycleTest", "finish at 384");

			b.putExtra("hadOneCompleteCycle", state.hasOneCompleteCycle);

			if (state.hasOneCompleteCycle) {
				setNewTestTime();
			}

			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else if (result.equals(RunResult.EXIT_APP)) {
			Intent b = new Intent();
			if (getParent() == null) {
				setResult(Activity.RESULT_CANCELED, b);
			} else {
				getParent().setResult(Activity.RESULT_CANCELED, b);
			}

			b.putExtra("isExitApp", true);

			Log.d("threadList", "finish at 402");

			b.putExtra("hadOneCompleteCycle", state.hasOneCompleteCycle);

			if (state.hasOneCompleteCycle) {
				setNewTestTime();
			}

			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		} else if (result.equals(RunResult.NOT_VALIDATED)) {
			Intent b = new Intent();
			if (getParent() == null) {
				setResult(Activity.RESULT_CANCELED, b);
			} else {
				getParent().setResult(Activity.RESULT_CANCELED, b);
			}
			b.putExtra("hadOneCompleteCycle", false);
			b.putExtra(IS_PARTIAL_RESLUTS, false);

			Log.d("fullCycleTest", "finish at 480");

			createNoConnectionDialog(true);
		} else {

			// With no latency values nothing was measured, so the result is cancelled and not
			// marked partial.
			if (state.mLatencyValues == null
					|| state.mLatencyValues.size() == 0) {
				Intent b = new Intent();
				if (getParent() == null) {
					setResult(Activity.RESULT_CANCELED, b);
				} else {
					getParent().setResult(Activity.RESULT_CANCELED, b);
				}
				b.putExtra("hadOneCompleteCycle", false);
				b.putExtra(IS_PARTIAL_RESLUTS, false);

				Log.d("fullCycleTest", "finish at 497");

				finish();
			} else {
				// init result intent extras
				Intent b = new Intent();
				if (getParent() == null) {
					setResult(Activity.RESULT_OK, b);
				} else {
					getParent().setResult(Activity.RESULT_OK, b);
				}

				if (state.mLastWasBadDestination) {
					b.putExtra(KEY_LAST_DESTINATION,
							state.mLastDestination);
				}
				if (pollInfo == null) {
					b.putExtra("PollInfo", state.mLastExecutedPollInfo);
				} else {
					b.putExtra("PollInfo", pollInfo);
				}

				// Every result other than FINISHED marks the values as partial, e.g.
				// INTERRUPTED_NETWORK_LOSS sent from the network-loss dialog.
				if (result != RunResult.FINISHED) {
					b.putExtra(IS_PARTIAL_RESLUTS, true);
				}

				if (result == RunResult.MID_TEST_BW_FAIL) {
					b.putExtra(FAILED_TEST, true);
				}
				if (state.mLatencyValues != null
						&& state.mLatencyValues.size() > 0) {

					float[] latencyValues = null;
					latencyValues = new float[state.mLatencyValues.size()];
					for (int i = 0; i < state.mLatencyValues.size(); i++) {
						latencyValues[i] = state.mLatencyValues.get(i);
					}

					b.putExtra("KEY_LATENCY_VALUES", latencyValues);
					b.putExtra("KEY_LATENCY_DATA", createLatencyDataArray());
				}
				if (result.equals(RunResult.INTERRUPTED_STOP_REQUEST)) {
					b.putExtra(IS_PARTIAL_RESLUTS, true);
					b.putExtra("TEST_STOP_BY_USER", true);
				}

				if (state.mLossPercentsAllLatencyAndPacketLossValues != null
						&& state.mLossPercentsAllLatencyAndPacketLossValues
								.size() > 0) {
					float[] allValues = null;
					allValues = new float[state.mLossPercentsAllLatencyAndPacketLossValues
							.size()];
					for (int i = 0; i < state.mLossPercentsAllLatencyAndPacketLossValues
							.size(); i++) {
						allValues[i] = state.mLossPercentsAllLatencyAndPacketLossValues
								.get(i);
					}
					b.putExtra("KEY_ALL_VALUES", allValues);
				}

				if (state.mDownloadValues != null
						&& state.mDownloadValues.size() > 0) {
					b.putExtra("KEY_DOWNLOAD_VALUES",
							createDownloadDataArray());
				}

				Log.d("threadList", "finish at 559");

				Log.d("fullCycleTest",
						"hadOneCompleteCycle: " + state.hasOneCompleteCycle);
				Log.d("fullCycleTest", "finish at 561");

				b.putExtra("hadOneCompleteCycle", state.hasOneCompleteCycle);

				// A mid-test stop already stored the time in showMidTestStopMessage, so it is not
				// stored again at finish.
				if (state.hasOneCompleteCycle && !isStopInMidTest) {
					setNewTestTime();
				}

				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			}
		}
	}

	/**
	 * The builder's default leaves this dialog cancelable, so Back dismisses it without finishing
	 * even when toFinish is true.
	 */
	private void createNoConnectionDialog(final boolean toFinish) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.no_connection_dialog,
				(ViewGroup) findViewById(R.id.custom_dialog_root));
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(layout, 0, 0, 0, 0);

		BaseTextView text = (BaseTextView) layout
				.findViewById(R.id.custome_dialog_text);
		text.setText(R.string.all_tests_failed);

		Button yes = (Button) layout.findViewById(R.id.custome_dialog_yes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (toFinish) {
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});

		alertDialog.show();

	}

	void receivedBroadcast(Intent intent) {
		// Only the connectivity action is handled; Wi-Fi state changes are received but ignored.
		if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
			return;

		boolean noConnection = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

		NetworkInfo networkInfo = intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

		// Only mobile and Wi-Fi networks change the shared availability flag, which notifyTaskStop
		// reads for FAILED results; other network types leave it as it was.
		if (noConnection == false) {
			if ((networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
					|| (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
				Settings.getInstance().setIsNetworkAvailable(true);
			}
		} else {
			if ((networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
					|| (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
				Settings.getInstance().setIsNetworkAvailable(false);
				Toast.makeText(this, "No network", Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * state.mLatencyValues exists only after State.startUiUpdateThread has created it for the
	 * current run.
	 */
	@Override
	public void updateLatency(float latency) {
		state.mLatencyValues.add(latency);
	}

	@Override
	public void updateAllLatencyAndPacketLossValues(float latency) {
		state.mLossPercentsAllLatencyAndPacketLossValues.add(latency);
	}

	/**
	 * The download list is created with State and not reset by startUiUpdateThread, so it keeps
	 * values for as long as that State lives.
	 */
	@Override
	public void updateDownload(float value) {
		state.mDownloadValues.add(value);
	}

	@Override
	public void userStopTest() {
		// failedBandwidth only chooses the mid-test message, so its value has no effect on this
		// path.
		stopTest(RunResult.INTERRUPTED_STOP_REQUEST, true);
	}

	@Override
	public void downloadFailed(boolean failedBandwidth) {
		// failedBandwidth chooses between the bandwidth and the latency wording of the mid-test
		// message.
		stopTest(RunResult.MID_TEST_BW_FAIL, failedBandwidth);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// we dont do anything here because all the work is done in the
		// onRetainNonConfigurationInstance method
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returning State hands the bound connection and the collected values to the next
		// instance, and the flag keeps onDestroy from stopping the task, unbinding or stopping
		// LocationService.
		isConfigurationChanging = true;
		return state;
	}

	@Override
	public void onBackPressed() {
		// Unlike showStopWarning, this dialog does not hold the task, so the test keeps running
		// while the question is open.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog,
				(ViewGroup) findViewById(R.id.custom_dialog_root));
		final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
				.create();
		alertDialog.setView(layout, 0, 0, 0, 0);

		BaseTextView text = (BaseTextView) layout
				.findViewById(R.id.custome_dialog_text);
		text.setText(MainActivity.this
				.getString(R.string.capturing_will_be_stopped_are_you_sure_you_want_to_exit));

		BaseButton yes = (BaseButton) layout.findViewById(R.id.custome_dialog_yes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// moveBckToMain with EXIT_APP sets a cancelled result marked isExitApp and
				// finishes before the default back handling runs.
				moveBckToMain(RunResult.EXIT_APP, null);

				MainActivity.super.onBackPressed();
			}
		});

		BaseButton no = (BaseButton) layout.findViewById(R.id.custome_dialog_no);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		SLog.d("onDestroy system", "onDestroy");
		// The tracker started in onCreate is stopped on every destroy, including a rotation.
		Tracker.getInstance().stop();

		// Without a target, onCreate registered no receiver and set up no views.
		if (intentFilter != null)
			unregisterReceiver(mBroadcastReceiver);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The engine task is stopped only on a real exit and only if the binder is connected.
		if (!isConfigurationChanging && state != null && state.pollingEngineBinder != null) {
			SLog.d(TAG, "stop running task line 640");
			state.pollingEngineBinder.stopRunningTask();
		}

		Settings.getInstance().isSplashBeenShown = false;

		if (!isConfigurationChanging) {
			// we are not on screen rotation, which means we are quitting the
			// app unbind Binder
			getApplicationContext().unbindService(state.svcConn);
		}

		if (!isConfigurationChanging)
			stopService(new Intent(this, LocationService.class));
		// The phone state listener is stopped on every destroy, rotations included.
		DeviceInfo.getInstance().stopPhoneStateListener();
		Log.i("NC", "NC Express is shutting down");

		super.onDestroy();
		// Only the stop-warning dialog is kept in a field; the other dialogs are local to their
		// methods.
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}

		SLog.d("onDestroy", "clearing");
		mCheckingConnectivityView = null;

		// testUiView is null when onCreate returned before finding the views.
		if (testUiView != null)
			testUiView.clearResources();
		testUiView = null;

		System.gc();
	}

	/*
	 * Used to retrieve the target chosen in the target selection screen
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// onActivityResult runs before onResume, so setting startTaskRun here makes the coming
		// onResume start a run for the newly chosen target.
		if (requestCode == SHOW_TARGET_SELECTION) {
			if (resultCode == RESULT_OK) {
				// get selected target from activity
				Destination defaultTarget = data.getExtras()
						.getParcelable(SELECTED_TARGET);

				if (defaultTarget == null) {
					Log.e("NC", "Selected target passing error");
					return;
				}

				previousTarget = defaultTarget;
				startTaskRun = true;
			}
		}
	}

	/**
	 * Set in onCreate and onActivityResult, and cleared by the delayed runnable in onResume when
	 * the run starts.
	 */
	private boolean startTaskRun = false;

	@Override
	protected void onStart() {
		SLog.d(TAG + " system", "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		SLog.d(TAG + " system", "onStop");
		super.onStop();
	}

	@Override
	protected void onResume() {
		SLog.d(TAG + " system", "onResume");
		Tracker.getInstance().trackStartup();
		super.onResume();

		// startTask needs pollingEngineBinder, which svcConn sets asynchronously; if it is still
		// null after the one-second delay, only an error is logged and no task starts.
		if (startTaskRun) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The flag is cleared before starting, so later resumes do not start the run
					// again.
					startTaskRun = false;
					m_durationAtStart = Settings.getInstance().getDuration();
					Tracker.getInstance().trackTestEvent("Start",
							previousTarget, m_durationAtStart);
					startTask(previousTarget);
				}
			}, 1000);
		}
	}

	@Override
	protected void onPause() {
		SLog.d(TAG + " system", "onPause");
		Tracker.getInstance().dispatch();
		super.onPause();
	}

	/**
	 * Clearing stopUiUpdates first lets progress from the new run reach the test view.
	 */
	void startTask(final Destination destination) {
		stopUiUpdates = false;
		if (state.pollingEngineBinder != null) {
			try {
				this.startService(new Intent(this, LocationService.class));
				// The task is added and then run with State as the IState callback target, so
				// every engine report goes through State and its current handler.
				state.pollingEngineBinder.addEnterpriseTask(destination);
				state.pollingEngineBinder.runTasks(state);
			} catch (Exception e) {
				Log.e("NC", "Error adding/running task\n" + e.getMessage());
			}
		} else {
			Log.e("NC", "Service binding was not initialized");

		}
	}

	/*
	 * Creates necessary UI for the test UI.
	 */
	private void prepareTestUi(String destLabel, ProtocolInterface protocol) {
		// setup and transform title
		String tmp;
		// A label longer than the limit keeps its first 15 characters plus "...".
		if (destLabel.length() > Constants.MAX_DESTINATION_DISPLAY_NAME)
			tmp = destLabel.substring(0, 15) + "...";
		else
			tmp = destLabel;
		testUiView.setDestination(tmp);

		// start timer for uncertain progress updates
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// start timer to show progress in case that we no precise progress updates
				testUiView.startProgressUpdate(Settings.getInstance()
						.getDuration());
			}
		});
	}

	/*
	 * Shows end of test UI.
	 */
	private void showEndOfTestUi(final String destLabel,
			final RunResult runResult) {
		// Stops location updates and clears the keep-screen-on flag that State.startUiUpdateThread
		// set.
		this.stopService(new Intent(this, LocationService.class));

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/*
	 * Shuts down the current test if one is running.
	 */
	void stopRunningProtocols() {
		// Does nothing unless a run is marked active; setting stopUiUpdates first drops progress
		// messages that arrive while the engine shuts down.
		if (Settings.getInstance().getIsTestRunning()) {
			Tracker.getInstance().trackTestEvent("Stop", previousTarget,
					m_durationAtStart);
			stopUiUpdates = true;
			// stop polling engine and cause callback to notifyTaskStop (look
			// below)
			state.pollingEngineBinder.stopRunningTask();

		}
	}

	/*
	 * Inner class that extends Object, implements IState interface and holds
	 * all the state that we must be holding on screen roatation.
	 */
	private class State implements IState {
		/**
		 * Handler of the screen currently attached; the previous screen's handler forwards its
		 * leftover messages here.
		 */
		public Handler mHandler = null;
		/**
		 * The screen State calls back into; replaced on every attach after a rotation.
		 */
		MainActivity activity = null;
		/**
		 * Set and cleared only by svcConn; null until the service connects and after it
		 * disconnects.
		 */
		PollingEngineBinder pollingEngineBinder = null;
		ExecutedPollInfo mLastExecutedPollInfo = null;
		/**
		 * Set by hadOneCompleteCycle or after a second download iteration, and copied into the
		 * result intent as hadOneCompleteCycle.
		 */
		public boolean hasOneCompleteCycle = false;
		public int numOfDownloadIterations = 0;

		/**
		 * Called from each onCreate, so callbacks from a task kept across a rotation reach the new
		 * screen.
		 */
		public void attach(MainActivity a, Handler uiThreadHandler) {
			activity = a;
			mHandler = uiThreadHandler;
		}

		/**
		 * Destination of the current run, set in startUiUpdateThread and reused by a rotated
		 * screen to rebuild the test view.
		 */
		public String mLastDestination = null;
		/**
		 * Set only for FAILED results while the network is available; the result intent then
		 * carries the destination under KEY_LAST_DESTINATION.
		 */
		public boolean mLastWasBadDestination = false;
		public ArrayList<Float> mLatencyValues = null;
		public ArrayList<Float> mLossPercentsAllLatencyAndPacketLossValues;
		public ArrayList<Float> mDownloadValues = new ArrayList<Float>();
		private String TAG = "State";

		@Override
		public void startUiUpdateThread(final ProtocolInterface protocol,
				final Duration dur) {
			mLastWasBadDestination = false;
			mLastExecutedPollInfo = null;
			mLastDestination = protocol.getDestination();
			mLatencyValues = new ArrayList<Float>();
			mLossPercentsAllLatencyAndPacketLossValues = new ArrayList<Float>();

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					activity.prepareTestUi(mLastDestination, protocol);
				}
			});

			// TEST RUN STARTED
			Settings.getInstance().setIsTestRunning(true);
		}

		/**
		 * The connection lives in State, so the screen that finally exits unbinds the same object
		 * that was bound on the first launch.
		 */
		public ServiceConnection svcConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				pollingEngineBinder = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				pollingEngineBinder = ((PollingEngineBinder) binder);
			}
		};

		@Override
		public void notifyTaskStop(final ExecutedPollInfo pollInfo,
				RunResult resultType) {
			mLastExecutedPollInfo = pollInfo;
			String outcomeString = "";

			// clear task messages
			mHandler.removeCallbacksAndMessages(null);

			// check final outcome and notify
			switch (resultType) {
			case FINISHED:
				// Addresses over 15 characters are cut to 12 plus "...", e.g. a 20-character
				// address becomes 15 characters.
				String title = pollInfo.mDestination.Address;
				if (title.length() > 15) {
					title = title.substring(0, 12) + "...";
				}
				outcomeString = "Results for " + title;

				// add destination to DB
				addDestination(pollInfo.mDestination);
				break;
			case INTERRUPTED_NETWORK_LOSS:
				// This label allows 11 characters, so a longer address keeps 8 plus "...".
				title = pollInfo.mDestination.Address;
				if (title.length() > 11) {
					title = title.substring(0, 8) + "...";
				}
				outcomeString = "Testing " + title + " interrupted";

				// add destination to DB
				addDestination(pollInfo.mDestination);
				break;
			case INTERRUPTED_STOP_REQUEST:
				title = pollInfo.mDestination.Address;
				if (title.length() > 15) {
					title = title.substring(0, 12) + "...";
				}
				outcomeString = "Testing " + title + " stopped";

				// add destination to DB
				addDestination(pollInfo.mDestination);
				break;
			// A failure is marked as a bad destination only while the network is up, so failures
			// caused by a lost connection are not.
			case FAILED:
				// don't show this if this is caused because of
				// network loss
				if (Settings.getInstance().getIsNetworkAvailable()) {
					title = pollInfo.mDestination.Address;
					if (title.length() > 11) {
						title = title.substring(0, 8) + "...";
					}
					mLastWasBadDestination = true;
					outcomeString = "Testing " + title + " interrupted";
				}
				break;
			case NOT_VALIDATED:
				title = pollInfo.mDestination.Address;
				if (title.length() > 15) {
					title = title.substring(0, 12) + "...";
				}
				outcomeString = "Testing " + title + " not validated";

				addDestination(pollInfo.mDestination);

				break;
			}

			// TEST RUN FINISHED
			Settings.getInstance().setIsTestRunning(false);
			final RunResult result = resultType;

			Tracker.getInstance().dispatch();
			System.gc();

			if (pollInfo != null) {
				// Network loss asks the user first; the dialog's button then returns the partial
				// results.
				if (resultType == RunResult.INTERRUPTED_NETWORK_LOSS) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// isFinishing checks keep dialogs and result handling from running on
							// a screen that is already closing.
							if (!activity.isFinishing())
								activity.showNetworkLossMessage(pollInfo,
										R.string.internet_connection_was_lost_capturing_was_stopped);
						}
					});

				} else if (resultType != RunResult.FINISHED) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!activity.isFinishing())
								activity.moveBckToMain(result, pollInfo);
						}
					});
				} else {
					SLog.d(TAG, "Result: " + result);
					// A finished run after a mid-test stop is left to the mid-test dialog;
					// otherwise TEST_FINISH is posted to the handler.
					if (!isStopInMidTest) {
						moveBackToMain(pollInfo, resultType);
					}
				}

			} else {
				// Without poll info, only a mid-test bandwidth failure shows a message; every
				// other result leaves the screen as it is.
				if (resultType == RunResult.MID_TEST_BW_FAIL) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!activity.isFinishing())
								activity
										.showMidTestStopMessage(R.string.mid_test_download_fails_debug_latency);
						}
					});
				}
			}
		}

		private void moveBackToMain(final ExecutedPollInfo pollInfo,
				RunResult result) {
			// The poll info is not placed in the message; the TEST_FINISH branch reads
			// mLastExecutedPollInfo instead.
			Message m = mHandler.obtainMessage();
			m.obj = result;
			m.what = TEST_FINISH;
			mHandler.sendMessage(m);
		}

		private void addDestination(Destination dest) {
			// add destination to DB
			DatabaseHelper dbHelper = new DatabaseHelper(activity);
			dbHelper.insertNewTarget(dest.Address);
			dbHelper.close();
		}

		@Override
		public void updateUi(Object params) {
			// The message keeps what at zero, so the handler treats it as a progress, status or
			// partial-test update.
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.obj = params;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void toggleConectivityDcreen(boolean show) {
			// obj true asks to show the connectivity view again; false switches to the test view.
			Message msg = mHandler.obtainMessage();
			msg.obj = show;
			msg.what = MainActivity.CHANGE_VIEW;
			mHandler.sendMessage(msg);

		}

		@Override
		public void releaseStopButton() {
			Message msg = mHandler.obtainMessage();
			msg.obj = true;
			msg.what = EXECUTER_ENABLED;
			mHandler.sendMessage(msg);
		}

		@Override
		public void testNotValidated() {
			// Posts NOT_VALIDATED through TEST_FINISH, which cancels and closes without showing a
			// dialog.
			moveBackToMain(null, RunResult.NOT_VALIDATED);
		}

		@Override
		public void hadOneCompleteCycle() {
			hasOneCompleteCycle = true;

		}

		@Override
		public void incrementDownloadIterations() {

			// The flag is set from the second iteration on, e.g. the first call leaves it false
			// and the second makes the count 2 and sets it.
			numOfDownloadIterations++;

			if (numOfDownloadIterations > 1) {
				hadOneCompleteCycle();
			}

			SLog.d("fullCycleTest", "numOfDownloadIterations: "
					+ numOfDownloadIterations);
			SLog.d("fullCycleTest", "hadOneCompleteCycle: "
					+ hasOneCompleteCycle);
		}
	}

	/**
	 * Set when the mid-test message is shown, marking when the run was halted.
	 */
	public Date midTestStopTime;
	private boolean isStopInMidTest;
	/**
	 * Set to the creation time in onCreate.
	 */
	long mTestStartTime;

	/**
	 * Makes a visibility change follow the animation: VISIBLE is applied when it starts, GONE or
	 * INVISIBLE when it ends, and any other value is never applied.
	 */
	public class MyAnimationListener implements Animation.AnimationListener {

		private View mView;
		private int mVisibility;

		public MyAnimationListener(View view, int visibility) {
			mView = view;
			mVisibility = visibility;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mVisibility == View.GONE || mVisibility == View.INVISIBLE) {
				mView.setVisibility(mVisibility);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// ignore
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (mVisibility == View.VISIBLE) {
				mView.setVisibility(mVisibility);
			}
		}

	}

	/**
	 * Non-cancelable, so the only way out is the button, which returns the results with
	 * INTERRUPTED_NETWORK_LOSS and therefore marked partial.
	 */
	private void showNetworkLossMessage(final ExecutedPollInfo pollInfo,
			int messageId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_green_buttton,
				(ViewGroup) findViewById(R.id.custom_dialog_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setView(layout, 0, 0, 0, 0);

		BaseTextView text = (BaseTextView) layout
				.findViewById(R.id.custome_dialog_text);
		text.setText(messageId);

		BaseButton no = (BaseButton) layout.findViewById(R.id.custome_dialog_no);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				moveBckToMain(RunResult.INTERRUPTED_NETWORK_LOSS, pollInfo);
			}
		});
		alertDialog.show();
	}

	private void showMidTestStopMessage(int messageId) {
		// Stores the test time and the stop moment, then tells the engine's execution handler to
		// stop mid-test and record the duration before the user answers.
		setNewTestTime();

		midTestStopTime = new Date(System.currentTimeMillis());

		state.pollingEngineBinder.getmExecutionHandler().setStopMidTest();
		state.pollingEngineBinder.getmExecutionHandler()
				.setMidTestStopDuration();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_green_buttton,
				(ViewGroup) findViewById(R.id.custom_dialog_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setView(layout, 0, 0, 0, 0);

		BaseTextView text = (BaseTextView) layout
				.findViewById(R.id.custome_dialog_text);
		text.setText(messageId);

		BaseButton no = (BaseButton) layout.findViewById(R.id.custome_dialog_no);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The engine keeps its task until this button is tapped; stopping it then leads to
				// notifyTaskStop.
				state.pollingEngineBinder.stopRunningTask();
			}
		});
		alertDialog.show();
	}

	/**
	 * Non-cancelable by the builder's default; tapping the button goes through moveBckToMain with
	 * NOT_VALIDATED, which opens the no-connection dialog in turn.
	 */
	private void showInvalidTestMessage() {
		SLog.d(TAG, "message at 972");

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_green_buttton,
				(ViewGroup) findViewById(R.id.custom_dialog_root));
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(layout, 0, 0, 0, 0);

		BaseTextView text = (BaseTextView) layout
				.findViewById(R.id.custome_dialog_text);
		text.setText(getText(R.string.cannot_perform_network_capture_see_the_faq_for_troubleshooting_assistance));

		BaseButton no = (BaseButton) layout.findViewById(R.id.custome_dialog_no);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				moveBckToMain(RunResult.NOT_VALIDATED, null);
			}
		});

		alertDialog.show();

	}

	/**
	 * Shows the engine's message and, on its only button, answers with userApproved false so the
	 * engine does not go on with a partial test.
	 */
	private void showPartiallyTestMessage(
			final UserSelectionUpdate userSelectionUpdate) {

		SLog.d(TAG, "message at 1013");

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.no_connection_dialog,
				(ViewGroup) findViewById(R.id.custom_dialog_root));
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(layout, 0, 0, 0, 0);

		BaseTextView text = (BaseTextView) layout
				.findViewById(R.id.custome_dialog_text);
		text.setText(userSelectionUpdate.messageId);

		BaseButton no = (BaseButton) layout.findViewById(R.id.custome_dialog_yes);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SLog.d(TAG, "clicked no");
				userSelectionUpdate.userApproved = false;
				// Without a connected binder the refusal is never sent, and the dialog is only
				// closed.
				if (state != null && state.pollingEngineBinder != null) {
					state.pollingEngineBinder.updateTask(userSelectionUpdate);
					mShowNoAvailableText = false;
				}
				alertDialog.dismiss();
			}
		});

		// Any exception from show is swallowed, so the dialog simply does not appear.
		try {
			alertDialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Outcome codes shared with the engine through IState; the handler's TEST_FINISH branch and
	 * moveBckToMain choose the result intent from them.
	 */
	public enum RunResult {
		FIRST_RUN, // Specifies that the test was ran for the first time.
		FINISHED, // Specifies that the test was ran and finished.
		INTERRUPTED_STOP_REQUEST, // Specifies that the test was stopped by user.
		INTERRUPTED_NETWORK_LOSS, // Specifies that the test was stopped due to
									// network loss.
		NOT_VALIDATED, // Specifies that the test was not validated.
		FAILED,
		EXIT_APP,
		RESTRAT_TEST,
		REFUSE_PARTIAL_TEST,
		MID_TEST_BW_FAIL
	}

}
