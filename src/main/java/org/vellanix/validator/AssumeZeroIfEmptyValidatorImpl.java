/*
 * Turns null or empty input into "0"; any other input passes through unchanged.
 */
package org.vellanix.validator;

public class AssumeZeroIfEmptyValidatorImpl implements Validator {

	public String validate(String input) throws ValidatorException {
		return (null != input && input.length() > 0) ? input
				: "0";
	}

}
