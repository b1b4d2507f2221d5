/*
 * Rejects null or empty strings with a ValidatorException; any other input, including whitespace,
 * is returned unchanged.
 */
package org.vellanix.validator;

public class NotEmptyValidatorImpl implements Validator {

	public String validate(String input) throws ValidatorException {
		if (null != input && input.length() != 0) {
			return input;
		}
		throw new ValidatorException("Value should not be empty");
	}

}
