/*
 * Holds one measurement task and the handler that runs it, and is the Binder that bound clients
 * use to drive it. addFreemiumTask or addEnterpriseTask builds an ExecutionState with a fresh
 * random id and a deadline of now plus the configured duration. Each add call replaces the
 * previous task. runTasks wraps the stored task and the caller's IState in a new ExecutionHandler
 * and starts it, so an add call must come first. Stop, hold and update calls go to the latest
 * handler and do nothing before the first run; only the run and stop calls lock on the binder.
 */
package com.pelrono.pollingengine;

import android.content.Context;
import android.os.Binder;

import com.pelrono.common.SLog;
import com.pelrono.common.configuration.Constants;
import com.pelrono.entities.Destination;
import com.pelrono.exception.ProtocolException;
import com.pelrono.nce.IState;
import com.pelrono.nce.Settings;
import com.pelrono.nce.ui.components.UserSelectionUpdate;
import com.pelrono.protocols.contract.ExecutionHandler;
import com.pelrono.protocols.contract.ExecutionState;
import com.pelrono.protocols.contract.ProtocolInfo;
import com.pelrono.protocols.dual.DualBwLatencyProtocol;
import com.pelrono.protocols.icmp.IcmpLatencyProtocol;

import java.util.UUID;

public class PollingEngineBinder extends Binder implements PollingEngineInterface {

	/**
	 * Set by runTasks and never cleared here, so stop, hold and update calls after a run has ended
	 * still reach the last handler.
	 */
	private ExecutionHandler mExecutionHandler = null;
	/**
	 * Latest task from an add method; runTasks does not clear it, so a second runTasks starts a
	 * new handler on the same state object.
	 */
	private ExecutionState mTask = null;
	
	private String TAG = "PollingEngineBinder";
	
	/**
	 * No setup is done at creation.
	 */
	public void onCreate(Context context) {
		
	}
	
	/**
	 * Stops the current handler, if any run has been started.
	 */
	public void onDestroy() {
		stopRunningTask();
	}
	
	public void addFreemiumTask(Destination destination) {
		
		mTask = new ExecutionState(UUID.randomUUID().toString());
		mTask.mProtocol = new IcmpLatencyProtocol();
		mTask.mProtocolInfo = new ProtocolInfo(new Object[] { destination.Address, Constants.DEFAULT_PACKET_SIZE });
		// Absolute deadline in milliseconds: with a duration of 60000 at time T the deadline is T
		// + 60000.
		mTask.mProtocolInfo.mDeadline = System.currentTimeMillis() + Settings.getInstance().getDuration().mValue;
		mTask.mProbingSampleInterval = 0;
		mTask.mExecutionDuration = Settings.getInstance().getDuration();
		mTask.mSampleCountRequired = Constants.UNLIMITED_RESULTS_COUNT;
		mTask.mDestination = destination;
	}
	
	public void addEnterpriseTask(Destination destination) {
		mTask = new ExecutionState(UUID.randomUUID().toString());
		mTask.mProtocol = new DualBwLatencyProtocol();
		
		String[] parts = destination.Address.split(":");
		if (parts.length == 2) {
			//Contains the port
			mTask.mProtocolInfo = new ProtocolInfo(new Object[] { 0, parts[0], parts[1], parts[0], destination.isSecure });
		} else {
			// Any other split (no colon, or several colons) uses the whole address as host with
			// the default port.
			mTask.mProtocolInfo = new ProtocolInfo(new Object[] {0, destination.Address, Constants.DEFAULT_DESTINATION_PORT, destination.Address, destination.isSecure});
		}
		mTask.mProtocolInfo.mDeadline = System.currentTimeMillis() + Settings.getInstance().getDuration().mValue;
    	SLog.d("switchTest", "Settings.getInstance().getDuration().mValue: " + Settings.getInstance().getDuration().mValue);
    	SLog.d("switchTest", "mDeadline: " + mTask.mProtocolInfo.mDeadline);    	
		mTask.mProbingSampleInterval = 0;
		mTask.mExecutionDuration = Settings.getInstance().getDuration();
		mTask.mSampleCountRequired = Constants.UNLIMITED_RESULTS_COUNT;
		mTask.mDestination = destination;
	}
	
	
	@Override
	public void runTasks(IState iState) throws ProtocolException {
		// Locks on the binder, as the stop methods do, so a stop cannot interleave with handler
		// creation.
		synchronized (this) {
			if (mTask != null) {
				// Replaces the handler reference; a handler from an earlier run is not stopped
				// here.
				mExecutionHandler = new ExecutionHandler(mTask, iState);
				iState.releaseStopButton();
				mExecutionHandler.start();
			}
		}
	}

	public void stopRunningTask() {
		synchronized (this) {
			if (mExecutionHandler != null) {
				SLog.d(PollingEngineBinder.class.getSimpleName(), "Stop running task");
				mExecutionHandler.stop();
			}
		}
	}

	
	public void stopRunningTaskMidTest() {
		synchronized (this) {
			if (mExecutionHandler != null) {
				SLog.d(PollingEngineBinder.class.getSimpleName(), "Stop running task");
				mExecutionHandler.stopMidTest();
			}
		}
	}
	
	public void updateTask(UserSelectionUpdate userSelectionUpdate) {
		// Not synchronized, unlike the stop methods, so it can run while runTasks is replacing the
		// handler.
		if (mExecutionHandler != null) {
			mExecutionHandler.updateStateByUserSelection(userSelectionUpdate);
		}
	}

	public void holdTask() {
		if (mExecutionHandler != null) {
			SLog.d(TAG, " 1 isWaitingForUserChoice");
			mExecutionHandler.holdExecuter();
		}
	}

	
	/**
	 * Returns null until runTasks has started a task.
	 */
	public ExecutionHandler getmExecutionHandler() {
		return mExecutionHandler;
	}
	
}
