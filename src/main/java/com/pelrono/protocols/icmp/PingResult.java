package com.pelrono.protocols.icmp;

/**
 * The object represents the result from the ping OS invocation.
 * 
 *
 */
public class PingResult {
	
	/** the ping time in millisecond. */
	public int m_roundTripTime = -1;

	/** True if this ping is considered a loss, otherwise false. */
	public boolean m_isLoss = false;

	/**
	 * An unset round trip time prints as -1.
	 */
	@Override
	public String toString() {
		return "PingResult [RoundTripTime=" + m_roundTripTime + ", isLoss=" + m_isLoss + "]";
	}
}
