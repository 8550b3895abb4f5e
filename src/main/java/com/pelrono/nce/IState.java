/*
 * Declares the UI callbacks for a test run: state updates, a UI update thread tied to a protocol
 * and Duration, iteration and cycle counts, the stop result and control signals.
 */
package com.pelrono.nce;

import com.pelrono.nce.ui.MainActivity;
import com.pelrono.protocols.contract.ExecutedPollInfo;
import com.pelrono.protocols.contract.ProtocolInterface;

public interface IState {
	
	public void updateUi(Object state);
	public void startUiUpdateThread(ProtocolInterface protocol, Duration duration);
	public void incrementDownloadIterations();
	public void hadOneCompleteCycle();
	public void notifyTaskStop(ExecutedPollInfo poll, MainActivity.RunResult result);
	public void releaseStopButton();
	public void toggleConectivityDcreen(boolean turnOff);
	public void testNotValidated();

}
