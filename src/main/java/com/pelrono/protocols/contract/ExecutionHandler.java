package com.pelrono.protocols.contract;

import android.util.Log;

import com.pelrono.common.SLog;
import com.pelrono.common.configuration.Constants;
import com.pelrono.entities.Destination;
import com.pelrono.exception.ProtocolException;
import com.pelrono.hardware.DeviceInfo;
import com.pelrono.nce.Duration;
import com.pelrono.nce.IState;
import com.pelrono.nce.R;
import com.pelrono.nce.Settings;
import com.pelrono.nce.ui.MainActivity;
import com.pelrono.nce.ui.components.UserSelectionUpdate;
import com.pelrono.oauth.Util;
import com.pelrono.protocols.dual.DualBwLatencyProtocol;

import java.util.ArrayList;
import java.util.Date;

/**
 * Runs one execution on its own thread: a validation test, an optional user choice, then repeated
 * samples until the time or sample limit is reached, the network drops or a stop is requested. The
 * outcome is always reported through the listener.
 */
public class ExecutionHandler implements ExecutionHandlerInterface, Runnable {

	private static final String TAG = "ExecutionHandler";

	private Settings mSettings = Settings.getInstance();

	/**
	 * The time the run was started.
	 */
	private Date mStartTime = null;

	/**
	 * The protocol interface implemented by the current execution and
	 * configured with the selected parameters.
	 */
	private ProtocolInterface mProtocol = null;

	/**
	 * The initial state of the protocol. This is the initial info available
	 * about the protocol from the moment it was selected and before any
	 * configuration or attempt to connect to the server.
	 */
	private ProtocolInfo mProtocolInfo = null;

	/**
	 * The thread executing the current run.
	 */
	private Thread mExecutionThread = null;

	/**
	 * A flag indicating whether the execution flow shall continue. Does not
	 * affect the protocol itself.
	 */
	private boolean mContinue = false;

	/**
	 * A date indicating the timeout for the execution if defined. unset
	 * otherwise.
	 */
	private Date mExpire = null;

	/**
	 * The number of samples taken already.
	 */
	private int mSampleCounter = 0;

	/**
	 * A flag to indicate we need to stop.
	 */
	private volatile boolean requestStop = true;

	/**
	 * The ID of the execution.
	 */
	private String mExecutionId = null;

	/**
	 * The sample interval in ms as was specified for this execution.
	 */
	private long mProbingSampleInterval = 0;

	/**
	 * The execution duration.
	 */
	private Duration mDuration = null;

	/**
	 * Holds the execution duration in milliseconds as counted internally
	 * without regard of initialization time etc. executionDuration is 0 if
	 * the execution duration in given in number of samples.
	 */
	private long mExecutionDuration = 0;

	/**
	 * The number of samples to execute as was specified for this execution.
	 * Holds -1 when running for a duration. Else holds the number of required
	 * samples as specified by the duration value.
	 */
	private int mSampleCountRequired = 0;

	/**
	 * The destination of the execution.
	 */
	private Destination mDestination = null;

	private DeviceInfo mDeviceInfo;

	/**
	 * The listener to notify UI updates to.
	 */
	private IState mListener;

	ArrayList<ProtocolResult> executionResults;

	private long midTestStopTime;

	public boolean isStopMidTest;

	/**
	 * The listener is set on the protocol before init() runs, and init() is called only here, once
	 * per handler.
	 */
	public ExecutionHandler(final ExecutionState initialState,
			IState listener) throws ProtocolException {
		this.mExecutionId = initialState.mExecutionId;
		this.mProbingSampleInterval = initialState.mProbingSampleInterval;
		this.mDuration = initialState.mExecutionDuration;
		this.mSampleCountRequired = initialState.mSampleCountRequired;
		this.mProtocol = initialState.mProtocol;
		mProtocol.setListener(listener);
		this.mProtocolInfo = initialState.mProtocolInfo;
		mProtocol.init(mProtocolInfo);
		this.mDestination = initialState.mDestination;
		this.mListener = listener;
		this.mDeviceInfo = DeviceInfo.getInstance();
	}

	@Override
	public void start() throws ProtocolException {
		// Only the first call launches a thread; later calls do nothing while mExecutionThread is
		// set. requestStop starts true, so run() returns at once unless start() cleared it.
		synchronized (this) {
			if (mExecutionThread == null) {
				mContinue = true;
				requestStop = false;
				mStartTime = new Date();
				// Needs mStartTime, which is set just above, to compute the expiry date.
				setContinueConditions(mDuration);
				mExecutionThread = new Thread(this);
				mExecutionThread.start();
			}
		}
	}

	@Override
	public void stop() {
		synchronized (this) {
			if (mExecutionThread != null) {
				SLog.d(ExecutionHandler.class.getSimpleName(),
						"stop(): Stop running task");
				// This flag ends both run() and the sample loop, and makes the final report
				// INTERRUPTED_STOP_REQUEST.
				requestStop = true;
				mProtocol.requestStop();
				mExecutionThread.interrupt();
				// shutdown the threads
				mProtocol.getExecutorService().shutdownNow();
			}
		}
	}

	@Override
	public void stopMidTest() {
		synchronized (this) {
			if (mExecutionThread != null) {
				SLog.d(ExecutionHandler.class.getSimpleName(),
						"stop(): Stop running mid task");
				// Unlike stop(), requestStop is left unset, so the end is not reported as a stop
				// request unless a failed sample sets it.
				mProtocol.requestStop();
				mExecutionThread.interrupt();
				// shutdown the threads
				mProtocol.getExecutorService().shutdownNow();
			}
		}
	}

	@Override
	public void run() {
		// LOG START
		Log.i("NC",
				"[ExecutionHandler]: *************START PROTOCOL THREAD*********************.");
		System.gc();
		executionResults = new ArrayList<ProtocolResult>();
		isTaskFailed = false;
		networkUsed = "";

		// BEGIN VALIDATION TEST
		SLog.i(TAG, "Run validation");
		// Returns without notifying the listener.
		if (requestStop) {// in case stopped before starting to execute
			return;
		}
		SLog.e("requestStop", "start checking conectivity");
		// The returned value is passed unchanged to every singleSample() call; -1 is only logged.
		int sampleType = mProtocol.test();
		SLog.e("requestStop", "this is the test 117" + sampleType);
		if (sampleType == -1) {
			SLog.d("requestStop", "test cancelled successfuly downloaded "
					+ sampleType);
		}
		if (requestStop) {// in case stopped while executing
			return;
		}
		SLog.i(TAG, "Test complete");
		// The validation results are read from the protocol object once the
		// flow is released again.
		DualBwLatencyProtocol protocol = (DualBwLatencyProtocol) mProtocol;
		Settings.getInstance();
		if (requestStop) {// in case stopped while executing
			return;
		}
		// Hold the flow while the executer is held for a user choice
		SLog.d(TAG, " 4 isWaitingForUserChoice: " + isWaitingForUserChoice);
		// Blocks while holdExecuter() has set the flag. Interrupts are caught and the wait goes
		// on.
		while (isWaitingForUserChoice) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				SLog.d("interuptedExeption", e.getStackTrace().toString());
			}
		}
		SLog.d(TAG, "5 isWaitingForUserChoice: " + isWaitingForUserChoice);
		SLog.d("internetTest", "test results" + "\nisBwValidationSucceeded: "
				+ protocol.isBwValidationSucceeded
				+ "\nisLatencyValidationSucceeded: "
				+ protocol.isLatencyValidationSucceeded);
		// Both validations passed: run. Both failed: report NOT_VALIDATED. Only one failed: ask
		// the user.
		if (protocol.isBwValidationSucceeded
				&& protocol.isLatencyValidationSucceeded) {
			runActualTest(sampleType);
		} else if (!protocol.isBwValidationSucceeded
				&& !protocol.isLatencyValidationSucceeded) {
			onTestNotValidated();
		} else {
			// Only one validation failed: ask the user whether to continue
			isWaitingForUserChoice = true;
			UserSelectionUpdate userSelectionUpdate = new UserSelectionUpdate();
			// The message names whichever validation failed.
			userSelectionUpdate.messageId = !protocol.isBwValidationSucceeded ? R.string.bandwidth_test_failed_message
					: R.string.ping_test_failed_message;
			mListener.updateUi(userSelectionUpdate);
			// Released by updateStateByUserSelection(UserSelectionUpdate), which also records the
			// answer read below.
			while (isWaitingForUserChoice) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					SLog.d("interuptedExeption", e.getStackTrace().toString());
				}
			}
			if (isUserAgreeToContinue) {
				runActualTest(sampleType);
			} else {
				onTestContinuationNotApproved();
			}
		}
		// END VALIDATION TEST
	}

	/**
	 * The execution handler will call it when neither the bandwidth nor the
	 * latency validation succeeded.
	 */
	private void onTestNotValidated() {
		SLog.d(ExecutionHandler.class.getSimpleName(),
				"onTestNotValidated(): Stop running task");
		// stop() runs before the listener is told; the reported info carries only the ID and
		// destination.
		stop();

		ExecutedPollInfo epi = new ExecutedPollInfo(mExecutionId);
		epi.mDestination = mDestination;

		mListener.notifyTaskStop(epi, MainActivity.RunResult.NOT_VALIDATED);
	}

	/**
	 * The execution handler will call it when the test was NOT validated and
	 * the the user did not approved to continue.
	 */
	private void onTestContinuationNotApproved() {
		SLog.d(ExecutionHandler.class.getSimpleName(),
				"onTestContinuationNotApproved(): Stop running task");
		stop();

		ExecutedPollInfo epi = new ExecutedPollInfo(mExecutionId);
		epi.mDestination = mDestination;

		mListener.notifyTaskStop(epi, MainActivity.RunResult.REFUSE_PARTIAL_TEST);
	}

	/**
	 * The actual test is invoked only when the test was validated or the user
	 * been asked to continue and approved.
	 * 
	 * @param sampleType
	 *            The value returned by the validation test, passed to each
	 *            sample.
	 */
	private void runActualTest(int sampleType) {
		mListener.toggleConectivityDcreen(false);
		try {
			// (re)check the conditions
			checkContinueConditions();
			Log.i("NC",
					"Test destination: " + mDestination.Address);
			if (mDeviceInfo.isNetworkAvailable()) {
				Log.i("NC", "Starting ICMP test of "
						+ mDuration.mValue + "ms");
				mListener.startUiUpdateThread(mProtocol, mDuration);
				networkUsed = DeviceInfo.getInstance().getNetworkType();
			}

			// Absolute deadline in ms. For example, a 30000 ms setting started at time T gives T +
			// 31000.
			mProtocolInfo.mDeadline = System.currentTimeMillis()
					+ Settings.getInstance().getDuration().mValue
					+ 1000;
			while (mDeviceInfo.isNetworkAvailable() && mContinue
					&& !requestStop) {
				// Counted before sampling, so a limit of 10 ends the loop right after the 10th
				// sample.
				mSampleCounter++;
				try {
					// While HOLD_TEST is set, iterations still count toward the limit but take no
					// sample.
					if (!Constants.HOLD_TEST) {
						mProtocol.singleSample(sampleType);
						executionResults.addAll(mProtocol.getResults());
					}
				} catch (ProtocolException e) {
					Log.e("NC",
							"[ExecutionHandler]: Probing iteration failed. \n "
									+ e.getMessage());
					// A failed sample ends the loop and is reported as a stop request if the
					// network is still up.
					requestStop = true;
				}
				checkContinueConditions();
				SLog.w("endTest", "should continuew: " + mContinue);
			}
		} finally {
			// Runs however the loop ends, so the listener always gets a final result.
			mProtocol.setDisplayResults(false);
			mProtocol.requestStop();

			// Here are the results at the end of the run
			ExecutedPollInfo epi = new ExecutedPollInfo(mExecutionId);
			epi.mDestination = mDestination;

			if (isTaskFailed) {
				Log.i("NC", "Failed to initialize test");
				mListener.notifyTaskStop(epi, MainActivity.RunResult.FAILED);
			} else {
				epi.mPollData = executionResults;
				epi.mResultSummary = new ProtocolResultSummary(
						executionResults);
				epi.mProbingSampleInterval = mProbingSampleInterval;
				// A mid-test stop uses the value from setMidTestStopDuration(). Otherwise the time
				// since start() is used; a start at 1000 and an end at 31500 give 30500.
				if (!isStopMidTest) {
					epi.mExecutionDurationInMilliseconds = new Date().getTime()
							- mStartTime.getTime();
					Log.d("timeTest",
							"setting epi.mExecutionDurationInMilliseconds: "
									+ epi.mExecutionDurationInMilliseconds);
				} else {
					Log.d("timeTest",
							"setting mid test time: "
									+ Util.getTime(midTestStopTime));
					epi.mExecutionDurationInMilliseconds = midTestStopTime;
				}
				epi.mNetworkUsed = networkUsed;
				epi.mProbingSampleInterval = mProbingSampleInterval;
				epi.mDuration = mDuration;

				// Network loss is checked first and takes precedence over a stop request.
				if (!mDeviceInfo.isNetworkAvailable()) {
					Log.i("NC",
							"Network was lost in the middle of the test");
					mListener.notifyTaskStop(epi,
							MainActivity.RunResult.INTERRUPTED_NETWORK_LOSS);
					// Static flag; later loops skip singleSample() while it stays true.
					Constants.HOLD_TEST = true;
				} else if (requestStop) {
					Log.i("NC", "Stop has been requested");
					mListener.notifyTaskStop(epi,
							MainActivity.RunResult.INTERRUPTED_STOP_REQUEST);
					Log.d("timeTest", " epi.mExecutionDurationInMilliseconds 311: "+Util.getTime(epi.mExecutionDurationInMilliseconds));
				} else {
					Log.i("NC", "Test run finished successfully");
					mListener.notifyTaskStop(epi, MainActivity.RunResult.FINISHED);
				}

			}
		}
	}

	public void setStopMidTest() {
		isStopMidTest = true;
	}

	/**
	 * Needs start() to have run first, since mStartTime is null before that.
	 */
	public void setMidTestStopDuration() {
		midTestStopTime = new Date().getTime() - mStartTime.getTime();
	}

	/**
	 * Sample limit: no time check, count = value. Time limit: no count check, expiry = start +
	 * value, so 60000 from T expires at T + 60000.
	 */
	private void setContinueConditions(final Duration executionDuration) {

		if (executionDuration.isSampleLimit) {
			mExecutionDuration = Constants.UNLIMITED_DURATION;
			mSampleCountRequired = executionDuration.mValue;
		} else {
			mExecutionDuration = executionDuration.mValue;
			mSampleCountRequired = Constants.UNLIMITED_RESULTS_COUNT;

			// Compute the expiry date
			mExpire = new Date(mStartTime.getTime() + mExecutionDuration);
		}
	}

	/**
	 * A zero duration disables the time check and -1 disables the count check. A time-based
	 * Duration of 0 therefore sets neither limit.
	 */
	private void checkContinueConditions() {

		// Check the date limit
		if (mExecutionDuration != Constants.UNLIMITED_DURATION) {
			if (mExpire.before(new Date())) {
				mContinue = false;
				SLog.w("endTest", "duration has timeout");
			}
		}

		// Check the sample limit
		if (mSampleCountRequired != Constants.UNLIMITED_RESULTS_COUNT) {
			if (mSampleCounter >= mSampleCountRequired) {
				mContinue = false;
				SLog.w("switchTest", "got required number of samples");
			}
		}
	}

	private volatile boolean isUserAgreeToContinue;
	private volatile boolean isWaitingForUserChoice;
	private boolean isTaskFailed;
	private String networkUsed;

	/**
	 * Releases the wait in run() and stores the user's approval.
	 */
	public void updateStateByUserSelection(UserSelectionUpdate update) {
		isUserAgreeToContinue = update.userApproved;
		isWaitingForUserChoice = false;
	}

	/**
	 * True holds the executer; false releases it.
	 */
	public void updateStateByUserSelection(boolean isRetry) {
		isWaitingForUserChoice = isRetry;
	}

	/**
	 * Holds run() at its first wait loop, after test() returns, until released.
	 */
	public void holdExecuter() {
		SLog.d(TAG, " 2 isWaitingForUserChoice: " + isWaitingForUserChoice);
		isWaitingForUserChoice = true;
		SLog.d(TAG, " 3 isWaitingForUserChoice: " + isWaitingForUserChoice);
	}
}
