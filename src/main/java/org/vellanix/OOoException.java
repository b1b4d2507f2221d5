package org.vellanix;

/**
 * Checked exception for every failure while driving the office.
 */
public class OOoException extends Exception {

	public OOoException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying UNO or Java exception as the cause.
	 */
	public OOoException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
