package com.pelrono.protocols.contract;

/**
 * Passed to the protocol at the first phase of communication with a Protocol
 * Interface object. Contains functional protocol information and arguments
 * needed for later calls to the protocol interface.
 */

public class ProtocolInfo {

	/**
	 * The protocol standard arguments.
	 */
	private Object[] m_protocolParameters;

	/**
	 * The preferred deadline to apply. After this deadline passes the
	 * transaction should be stopped and return (as if a stop request was
	 * invoked). A value of -1 implies no deadline.
	 */
	public long mDeadline = -1;

	/**
	 * Initializes a new instance of the ProtocolInfo class.
	 * 
	 * @param protocolParameters
	 *            The arguments provided by the protocol at construction.
	 */
	public ProtocolInfo(Object... protocolParameters) {
		// mDeadline stays -1, meaning no deadline. The array is kept as the same reference.
		m_protocolParameters = protocolParameters;
	}

	/**
	 * Initializes a new instance of the ProtocolInfo class.
	 * 
	 * @param protocolParameters
	 *            The arguments provided by the protocol at construction.
	 * @param deadline
	 *            The timeout to apply.
	 */
	public ProtocolInfo(Object[] protocolParameters, long deadline) {
		// ExecutionHandler later overwrites mDeadline with an absolute time in ms: now, plus the
		// configured duration, plus 1000.
		m_protocolParameters = protocolParameters;
		mDeadline = deadline;
	}

	/**
	 * Gets the protocol standard arguments.
	 */
	public Object[] getProtocolParameters() {
		return m_protocolParameters;
	}
}
