/*
 * Pins StringUtils' checks: a mobile number is eleven digits, 1 followed by 3 to 9, with no
 * spaces. isBlank treats white space as blank while isEmpty does not, and isEqual takes null on
 * either side without throwing, with two nulls being equal.
 */
package com.ralleno.whhotel.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void mobilePhoneIsElevenDigitsStartingOneThreeToNine() {
		assertTrue(StringUtils.isMobilePhone("13800138000"));
		assertTrue(StringUtils.isMobilePhone("19912345678"));
		// The length is right, but a second digit of 2 is refused.
		assertFalse(StringUtils.isMobilePhone("12800138000"));
		assertFalse(StringUtils.isMobilePhone("1380013800"));
		assertFalse(StringUtils.isMobilePhone("138 0013 8000"));
		assertFalse(StringUtils.isMobilePhone(null));
	}

	@Test
	public void blankAndEmptyDifferOnWhiteSpace() {
		assertTrue(StringUtils.isBlank("  "));
		assertFalse(StringUtils.isEmpty("  "));
		assertTrue(StringUtils.isEmpty(null));
	}

	@Test
	public void isEqualHandlesNull() {
		assertTrue(StringUtils.isEqual(null, null));
		assertFalse(StringUtils.isEqual(null, "a"));
		assertFalse(StringUtils.isEqual("a", null));
	}
}
