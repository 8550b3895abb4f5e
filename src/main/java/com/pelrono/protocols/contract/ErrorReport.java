package com.pelrono.protocols.contract;

import com.pelrono.exception.ProtocolException;

import java.util.Date;

/**
 * Represents the data that needs to be reported about an error that has
 * occurred within the implementation of the protocol interface.
 */
public class ErrorReport {
	/**
	 * Holds the timestamp of when the error occurred. Never null.
	 */
	private Date m_timestamp;

	/**
	 * Holds a flag indicating if this error is considered fatal. Never null.
	 */
	private Boolean m_isFatal;

	/**
	 * Holds a user friendly message. Never null or empty string.
	 */
	private String m_userFriendlyMessage;

	/**
	 * Holds the error data. Never null.
	 */
	private ProtocolException m_exception;

	/**
	 * Initializes a new instance of the ErrorReport class.
	 * 
	 * @param timestamp
	 *            Holds the timestamp of when the error occurred. Never null.
	 * @param isFatal
	 *            Holds a flag indicating if this error is considered fatal.
	 *            Never null.
	 * @param userFriendlyMessage
	 *            Holds a user friendly message. Never null or empty string.
	 * @param exception
	 *            Holds the error data. Never null.
	 */
	public ErrorReport(Date timestamp, Boolean isFatal,
			String userFriendlyMessage, ProtocolException exception) {
		// Stored as given, with no checks, so the never-null rules rest on callers.
		m_timestamp = timestamp;
		m_isFatal = isFatal;
		m_userFriendlyMessage = userFriendlyMessage;
		m_exception = exception;
	}

	/**
	 * Gets the timestamp.
	 */
	public Date getTimestamp() {
		// The stored Date itself is returned, so changes made through it affect this report.
		return m_timestamp;
	}

	/**
	 * Gets the flag indicating if this error is considered fatal.
	 * 
	 * @return True if the error is considered fatal and false if not fatal.
	 */
	public Boolean getIsFatal() {
		return m_isFatal;
	}

	/**
	 * Gets the user friendly error message.
	 */
	public String getUserFriendlyMessage() {
		return m_userFriendlyMessage;
	}

	/**
	 * Gets the protocol exception that holds the error details.
	 */
	public ProtocolException getProtocolException() {
		return m_exception;
	}

	@Override
	public String toString() {
		// The protocol exception is not part of this text.
		return "ReportError [m_timestamp=" + m_timestamp + ", m_isFatal="
				+ m_isFatal + ", m_userFriendlyMessage="
				+ m_userFriendlyMessage + "]";
	}
}
