/*
 * Pins CommonUtils' date helpers on yyyy-MM-dd text: CompareDate is true only when the first date
 * is strictly later, CompareDateTime reads fields with or without leading zeros, daysBetween gives
 * a signed whole-day count, and getSpecifiedDayAfter carries over month and year ends.
 */
package com.ralleno.whhotel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void compareDateIsTrueOnlyWhenTheFirstIsLater() {
		assertTrue(CommonUtils.CompareDate("2026-12-17", "2026-12-16"));
		assertFalse(CommonUtils.CompareDate("2026-12-16", "2026-12-16"));
		assertFalse(CommonUtils.CompareDate("2026-11-30", "2026-12-01"));
	}

	@Test
	public void compareDateTimeReadsUnpaddedFields() {
		assertTrue(CommonUtils.CompareDateTime("2026-12-16 10:00", "2026-12-6 9:5"));
		// Compared as text the first would sort later, since '6' comes after '0', so false shows
		// both are read as the same minute.
		assertFalse(CommonUtils.CompareDateTime("2026-12-6 9:5", "2026-12-06 09:05"));
		assertFalse(CommonUtils.CompareDateTime("2026-12-16 09:59", "2026-12-16 10:00"));
	}

	@Test
	public void daysBetweenCountsWholeDaysAcrossMonthsAndYears() {
		assertEquals(1, CommonUtils.daysBetween("2026-12-31", "2027-01-01"));
		assertEquals(29, CommonUtils.daysBetween("2028-02-01", "2028-03-01"));
		// Negative when the second date is earlier: 2026 has no February 29, so March 2 back to
		// February 28 is two days.
		assertEquals(-2, CommonUtils.daysBetween("2026-03-02", "2026-02-28"));
	}

	@Test
	public void specifiedDayAfterRollsOverMonthAndYear() {
		assertEquals("2026-03-01", CommonUtils.getSpecifiedDayAfter("2026-02-28"));
		assertEquals("2028-02-29", CommonUtils.getSpecifiedDayAfter("2028-02-28"));
		assertEquals("2027-01-01", CommonUtils.getSpecifiedDayAfter("2026-12-31"));
	}
}
