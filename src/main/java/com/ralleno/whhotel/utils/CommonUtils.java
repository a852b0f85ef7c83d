/*
 * Static helpers for logging, toasts, one shared loading dialog, date strings and press feedback.
 * The dialog lives in a static field, so showProgreeDialog and hideProgressDialog act on the same
 * instance across screens.
 */
package com.ralleno.whhotel.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class CommonUtils {

	private static ProgressDialog mProgressDialog;

	public static void L(String tag, String msg) {
		// valueOf logs a null message as the text null.
		Log.i(tag, String.valueOf(msg));
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示全局唯一的加载对话框
	 */
	public static void showProgreeDialog(Context context) {
		// Dismisses any earlier dialog first, so at most one is ever held.
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("正在加载，请稍后");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	public static void hideProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Cleared so that a later hide does nothing and the old context is no longer
			// referenced.
			mProgressDialog = null;
		}
	}

	public static String newRandomUUID() {
		// Gives a 32-character hex string with the four dashes removed.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * "yyyy-MM-dd"：a晚于b时返回true
	 */
	public static boolean CompareDate(String a, String b) {
		return compare("yyyy-MM-dd", a, b);
	}

	/**
	 * "yyyy-MM-dd HH:mm"：a晚于b时返回true
	 */
	public static boolean CompareDateTime(String a, String b) {
		return compare("yyyy-MM-dd HH:mm", a, b);
	}

	private static boolean compare(String pattern, String a, String b) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			// Only a strictly later time returns true; equal times, or a string that fails to
			// parse, return false.
			return df.parse(a).getTime() > df.parse(b).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 两个"yyyy-MM-dd"日期之间相差的天数
	 */
	public static int daysBetween(String start, String end) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(df.parse(start));
			// Adding each date's daylight-saving offset keeps a span across a clock change a whole
			// number of days. From the 1st to the 4th gives 3, an end before the start gives a
			// negative count, and a parse failure gives 0.
			long from = cal.getTimeInMillis() + cal.get(Calendar.DST_OFFSET);
			cal.setTime(df.parse(end));
			long to = cal.getTimeInMillis() + cal.get(Calendar.DST_OFFSET);
			return (int) ((to - from) / (1000L * 3600 * 24));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * "yyyy-MM-dd"日期的后一天
	 */
	public static String getSpecifiedDayAfter(String day) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			// If day fails to parse, the calendar keeps the current time, so the result is
			// tomorrow.
			cal.setTime(df.parse(day));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar rolls months and years over, so the last day of a month gives the first day of
		// the next.
		cal.add(Calendar.DATE, 1);
		return df.format(cal.getTime());
	}

	/**
	 * 按下时变暗，抬起时恢复
	 */
	public static void onViewStateChanged(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1f);
				}
				// Returning false lets the view still handle the touch, so clicks keep working.
				return false;
			}
		});
	}
}
