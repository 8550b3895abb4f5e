package com.pelrono.protocols.contract;

import com.pelrono.entities.Destination;
import com.pelrono.nce.Duration;

/**
 * Temporary storage for the state of the {@link ProtocolInterface} during
 * execution processing.
 */
public class ExecutionState {

	/**
	 * The protocol interface implemented by the current execution and
	 * configured with the selected parameters.
	 */
	public ProtocolInterface mProtocol = null;

	/**
	 * The initial state of the protocol. This is the initial info available
	 * about the protocol from the moment it was selected and before any
	 * configuration or attempt to connect to the server.
	 */
	public ProtocolInfo mProtocolInfo = null;

	/**
	 * The destination of the execution.
	 */
	public Destination mDestination = null;

	/**
	 * The ID of the execution.
	 */
	public String mExecutionId = null;

	/**
	 * The sample interval in ms as was specified for this execution.
	 */
	public int mProbingSampleInterval = 0;

	/**
	 * The execution duration.
	 */
	public Duration mExecutionDuration;

	/**
	 * The number of samples to execute as was specified for this execution.
	 */
	public int mSampleCountRequired;

	/**
	 * Constructs a new ExecutionState.
	 * 
	 * @param executionId
	 *            Holds the execution identifier.
	 */
	public ExecutionState(String executionId) {
		// Only the ID is set here. ExecutionHandler's constructor calls setListener() and init()
		// on mProtocol, and start() reads mExecutionDuration, so both must be filled in first.
		mExecutionId = executionId;
	}
}
