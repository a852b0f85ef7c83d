/*
 * Drives DateDialog and DateTimeDialog under Robolectric by setting wheel positions on the latest
 * shown dialog and clicking its now_date view, which hands the chosen text to the lambda that
 * stores it in picked. The tests pin the opening position, the zero-padded output, the day count
 * for each month and leap year, the clamping of a day the new month lacks, and the cyclic dragging
 * of the month wheel.
 */
package com.ralleno.whhotel.widget.wheel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralleno.whhotel.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DateDialogTest {

	private Activity activity;
	private String picked;
	/**
	 * Read once when the test object is built, so every test here compares against the same
	 * moment.
	 */
	private final Calendar today = Calendar.getInstance();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private MyWheelView wheel(int id) {
		// Always reads the dialog shown last, so after a second dialog is built the same ids reach
		// that dialog's wheels.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private void dateDialog() {
		// Years are given as wheel indexes counted from 1900, as the 2028 - 1900 calls show, and
		// months and days are zero-based. The first test expects this far-off year index to leave
		// the year wheel on today's year.
		new DateDialog(activity, date -> picked = date, 600, 400, today.get(Calendar.YEAR) + 110,
				today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) - 1);
	}

	@Test
	public void theWheelsOpenOnTodayAndConfirmAPaddedDate() {
		dateDialog();
		assertEquals(String.valueOf(today.get(Calendar.YEAR)), wheel(R.id.year).getAdapter().getItem(wheel(R.id.year).getCurrentItem()));
		assertEquals(today.get(Calendar.MONTH), wheel(R.id.month).getCurrentItem());
		wheel(R.id.year).setCurrentItem(127);
		wheel(R.id.month).setCurrentItem(2);
		wheel(R.id.day).setCurrentItem(6);
		ShadowDialog.getLatestDialog().findViewById(R.id.now_date).performClick();
		// Index 127 from 1900 gives 2027, month index 2 gives 03 and day index 6 gives 07. The
		// trailing hyphen after the day is part of the pinned result.
		assertEquals("2027-03-07-", picked);
	}

	@Test
	public void theDayRangeFollowsTheMonthAndLeapYears() {
		dateDialog();
		// 2028 is a leap year, so February, at month index 1, has 29 days.
		wheel(R.id.year).setCurrentItem(2028 - 1900);
		wheel(R.id.month).setCurrentItem(1);
		assertEquals(29, wheel(R.id.day).getAdapter().getItemsCount());
		// 2100 is divisible by 100 but not by 400, so it is no leap year and February drops to 28.
		wheel(R.id.year).setCurrentItem(2100 - 1900);
		assertEquals(28, wheel(R.id.day).getAdapter().getItemsCount());
		// 2000 is divisible by 400, so it is a leap year again.
		wheel(R.id.year).setCurrentItem(2000 - 1900);
		assertEquals(29, wheel(R.id.day).getAdapter().getItemsCount());
		wheel(R.id.month).setCurrentItem(3);
		assertEquals(30, wheel(R.id.day).getAdapter().getItemsCount());
		wheel(R.id.month).setCurrentItem(11);
		assertEquals(31, wheel(R.id.day).getAdapter().getItemsCount());
		// No wheel is turned here: a dialog built directly on February 2028 must already size its
		// day wheel, and DateTimeDialog must do the same.
		new DateDialog(activity, date -> picked = date, 600, 400, 2028 - 1900, 1, 0);
		assertEquals(29, wheel(R.id.day).getAdapter().getItemsCount());
		new DateTimeDialog(activity, date -> picked = date, 600, 400, 2028 - 1900, 1, 0, 9, 5);
		assertEquals(29, wheel(R.id.day).getAdapter().getItemsCount());
	}

	@Test
	public void aDayPastTheNewMonthsEndMovesToItsLastDay() {
		dateDialog();
		wheel(R.id.year).setCurrentItem(2027 - 1900);
		wheel(R.id.month).setCurrentItem(0);
		wheel(R.id.day).setCurrentItem(30);
		wheel(R.id.month).setCurrentItem(1);
		// January 31 is day index 30. February 2027 has 28 days, so the day moves to index 27, its
		// last day.
		assertEquals(27, wheel(R.id.day).getCurrentItem());
	}

	@Test
	public void draggingAWheelTurnsItAndACyclicWheelWrapsAround() {
		dateDialog();
		MyWheelView month = wheel(R.id.month);
		month.setCurrentItem(0);
		// The test uses this sum as the pitch of one wheel item. A downward drag of two pitches
		// plus one pixel turns the wheel back two items, and the cyclic month wheel wraps from 0
		// past 11 to 10.
		int step = (int) activity.getResources().getDimension(R.dimen.width_6_160)
				+ (int) activity.getResources().getDimension(R.dimen.width_9_160);
		long time = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 100, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, 100 + 2 * step + 1, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 100 + 2 * step + 1, 0));
		assertEquals(10, month.getCurrentItem());
	}

	@Test
	public void theTimeDialogGivesPaddedDateAndTime() {
		// The last two arguments open the hour and minute wheels at 9 and 5.
		new DateTimeDialog(activity, date -> picked = date, 600, 400, today.get(Calendar.YEAR) + 110,
				today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) - 1, 9, 5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		wheel(R.id.year).setCurrentItem(127);
		wheel(R.id.month).setCurrentItem(2);
		wheel(R.id.day).setCurrentItem(9);
		wheel(R.id.hour).setCurrentItem(7);
		dialog.findViewById(R.id.now_date).performClick();
		// Day index 9 gives 10, and hour index 7 gives 07. The untouched minute stays 05, and this
		// form has no trailing hyphen.
		assertEquals("2027-03-10 07:05", picked);
	}
}
