/*
 * Checks two Validator implementations on null, empty and non-empty input. One rejects null and
 * empty input with ValidatorException, and the other turns both into "0".
 */
package org.vellanix.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ValidatorTest {

	@Test
	public void notEmptyRejectsNullAndEmpty() throws ValidatorException {
		Validator validator = new NotEmptyValidatorImpl();
		// A single space counts as not empty and is returned unchanged.
		assertEquals(" ", validator.validate(" "));
		assertThrows(ValidatorException.class, () -> validator.validate(null));
		assertThrows(ValidatorException.class, () -> validator.validate(""));
	}

	@Test
	public void assumeZeroTurnsNullAndEmptyIntoZero() throws ValidatorException {
		Validator validator = new AssumeZeroIfEmptyValidatorImpl();
		// Non-empty input passes through as is.
		assertEquals("12", validator.validate("12"));
		assertEquals("0", validator.validate(null));
		assertEquals("0", validator.validate(""));
	}
}
