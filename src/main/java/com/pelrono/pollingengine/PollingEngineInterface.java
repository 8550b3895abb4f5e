/*
 * Lifecycle and task-control contract that PollingEngineBinder implements; of the add methods it
 * declares only the freemium one.
 */
package com.pelrono.pollingengine;

import android.content.Context;

import com.pelrono.entities.Destination;
import com.pelrono.exception.ProtocolException;
import com.pelrono.nce.IState;

public interface PollingEngineInterface {
	public void onCreate(Context context);
	public void onDestroy();
	public void addFreemiumTask(Destination destination);
	public void runTasks(IState iState) throws ProtocolException;
	public void stopRunningTaskMidTest();
	public void stopRunningTask();
}
