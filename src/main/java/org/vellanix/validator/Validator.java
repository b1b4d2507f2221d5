/*
 * Checks a string, either returning the value to use or throwing ValidatorException.
 */
package org.vellanix.validator;

public interface Validator {

	String validate(String input) throws ValidatorException;

}
