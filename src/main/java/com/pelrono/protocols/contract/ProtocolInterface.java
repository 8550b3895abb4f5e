package com.pelrono.protocols.contract;

import com.pelrono.exception.ProtocolException;
import com.pelrono.nce.IState;
import com.pelrono.nce.ui.components.StatusUpdate;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Represents the public interface of a test protocol.
 */

public interface ProtocolInterface {

	/**
	 * Gets the initial status information of the protocol.
	 * 
	 * @return The initial status information of the protocol. Never null!
	 */
	StatusUpdate getInitialStatus();

	/**
	 * Initializes the protocol implementation with information from the main
	 * application. The implementation may involve setting up some of the
	 * internals and applications that it depends on but not placing the
	 * protocol within an operational phase (e.g. connecting to a server). This
	 * request will not be submitted more than once to the same object.
	 * 
	 * @param info
	 *            The initial protocol info. Never null.
	 * @throws ProtocolException
	 */

	void init(ProtocolInfo info) throws ProtocolException;

	/**
	 * Gets the destination of the protocol. If null then the destination was
	 * not defined before.
	 * 
	 * @return The destination.
	 */
	String getDestination();

	/**
	 * Sets the listener to receive updates regarding the interface state.
	 * 
	 * @param listener
	 *            The listener to receive the updates. Never null!
	 */
	void setListener(IState listener);

	/**
	 * Set functional parameters from repeatable tasks. This method should not
	 * activate the functional protocol. For example: if the protocol test
	 * activates a data stream then the stream should not be activated yet. This
	 * method allows functions that need to be repeatedly operated rapidly
	 * without hindering performance and causing flooding. In the Ping protocol
	 * for example the host name shall always be set by the method, but the ping
	 * packet shall only be sent upon singleSample.
	 */
	void singleSample(int sampleType) throws ProtocolException;

	/**
	 * Called once before sampling, and its value is passed to every singleSample() call.
	 * ExecutionHandler casts the protocol to DualBwLatencyProtocol right after, to read the
	 * validation flags.
	 */
	int test();

	/**
	 * After every singleSample(), the whole returned list is appended to the execution results, so
	 * an entry returned twice is counted twice. getExecutorService() must not return null, since
	 * stop() calls shutdownNow() on it.
	 */
	ArrayList<ProtocolResult> getResults();

	/**
	 * Gets the list of errors that were not reported by the protocol so far.
	 * For each error, a new report should be issued.
	 * 
	 * @return A list of errors that should be reported. Never null! If no
	 *         errors can be reported, the returned list would be empty.
	 */
	ArrayList<ErrorReport> getErrors();

	// Stops the protocol as soon as possible. The request will be submitted in
	// parallel to
	// an ongoing connection being added to or removed from the Pelrono Explorer
	// Tree
	// and/or a sample being taken. The final connection state shall be
	// reported.
	// The entity that requested the stop, will not be notified on its success.
	// Any
	// implementation shall make sure that the request is remembered so that if
	// it is
	// implemented at a later stage it applies properly.
	void requestStop();

	// Should be used as a flag whether the running test should
	// record and display the result or not.
	void setDisplayResults(boolean display);

	// For the QAtest - Gets a partial result - ie as it is going
	ProtocolResult getPartialResults();

	// For the QAtest -Gets the executor service
	ExecutorService getExecutorService();

}
