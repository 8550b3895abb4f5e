package com.pelrono.protocols.contract;

import com.pelrono.exception.ProtocolException;

/**
 * Indirection to the execution handler. Allows starting and stopping of the
 * execution.
 */

public interface ExecutionHandlerInterface {

	/**
	 * Starts the handler.
	 */
	void start() throws ProtocolException;

	/**
	 * Stops the handler.
	 */
	void stop();
	
	/**
	 * Like stop(), but the handler's own stop flag stays unset.
	 */
	void stopMidTest();
}
