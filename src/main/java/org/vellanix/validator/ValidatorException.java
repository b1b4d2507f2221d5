/*
 * Checked exception signalling a failed validation, built from a message, a cause, or both.
 */
package org.vellanix.validator;

public class ValidatorException extends Exception {

	public ValidatorException(Throwable throwable) {
		super(throwable);
	}

	public ValidatorException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public ValidatorException(String message) {
		super(message);
	}
}
