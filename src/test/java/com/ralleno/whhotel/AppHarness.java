/*
 * Base for Robolectric UI tests. Before each test it starts a local HotelServer, routes the app's
 * HTTP through it as a proxy, gives RSAConfig the server's key pair, and resets app-wide state;
 * after each test it tears all of that down. Helpers drive screens as a user would: they open
 * activities from the intents the app fires, type, click, drag, turn date wheels and answer
 * dialogs. They also wait for results from background threads by polling the main looper. post
 * creates data directly on the server through the app's own HttpUtils.
 */
package com.ralleno.whhotel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralleno.whhotel.standin.HotelServer;
import com.ralleno.whhotel.ui.CoverActivity;
import com.ralleno.whhotel.ui.LoginActivity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.encrypt.RSAConfig;
import com.ralleno.whhotel.widget.wheel.MyWheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: the hotel stand-in, the proxy setting and RSA keys pointing the app at it, the
 * phone permission granted at install, and screens opened as Android would open them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	/**
	 * A fresh server for every test, stopped in stopHost.
	 */
	protected HotelServer server;
	protected BaseApplication app;

	@Before
	public void startHost() throws IOException {
		server = new HotelServer();
		// The standard http.proxyHost and http.proxyPort properties send the app's plain HTTP
		// requests, whatever host they name, to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Both sides now share one key pair, so the server can read what the app encrypts, and the
		// reverse.
		RSAConfig.RSA_PUBLIC = server.getPublicKey();
		RSAConfig.RSA_PRIVATE = server.getPrivateKey();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Granted before any screen opens, as an install-time grant would be.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Marked as mounted so the external cache folder from Constants can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new process: no screen of an earlier test is kept
		AppManager.getInstance().killAllActivity();
	}

	@After
	public void stopHost() {
		// CommonUtils holds the loading dialog statically, so it would otherwise carry over into
		// the next test.
		CommonUtils.hideProgressDialog();
		server.stop();
		// SMSSDK also keeps its handlers statically.
		SMSSDK.unregisterAllEventHandler();
	}

	/** Opens the app from the launcher. */
	protected CoverActivity launch() {
		// setup takes the activity through create, start and resume, as a real launch would.
		return Robolectric.buildActivity(CoverActivity.class).setup().get();
	}

	/** Waits for the app to start another screen; gives its intent. */
	protected Intent nextIntent() {
		// Each call takes the next started intent off the application's queue, so an intent can be
		// read only once.
		return waitFor(() -> shadowOf(app).getNextStartedActivity());
	}

	/** Waits for the next screen the app starts and opens it. */
	protected Activity next() {
		return open(nextIntent());
	}

	/** Opens a screen as Android would for this intent. */
	protected Activity open(Intent intent) {
		try {
			// The class comes from the intent's component, so an implicit intent without one
			// cannot be opened here.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main thread, letting its clock go on, until condition gives a value or true. */
	protected <T> T waitFor(Supplier<T> condition) {
		// The deadline is 15 seconds of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			T value = condition.get();
			// Accepts any non-null result except Boolean.FALSE, so a condition can be a yes/no
			// test or a lookup that returns the object it found.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			// Advances the paused main looper by 50 ms so posted and delayed work runs, then
			// sleeps 10 ms so worker threads such as network calls get time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("waited 15 s in vain");
	}

	/**
	 * Sets the text directly without key events, though the field's TextWatchers still run.
	 */
	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits until the latest toast says text. */
	protected void waitForToast(String text) {
		// Checks only the latest toast, so an older matching toast does not count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a shown dialog with this title or message and presses one of its buttons. */
	protected void answerDialog(String text, int button) {
		AlertDialog dialog = waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// A null message becomes the text null through valueOf, so in that case only the title
			// can match.
			return latest != null && latest.isShowing()
					&& (text.equals(shadowOf(latest).getTitle().toString())
							|| text.equals(String.valueOf(shadowOf(latest).getMessage()))) ? latest : null;
		});
		dialog.getButton(button).performClick();
		// Runs whatever the button's handler posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app with this login saved, as after an earlier login, and opens the main screen. */
	protected Activity startLoggedIn(String mobile, String password) {
		// commit writes synchronously, so the preferences hold the login before the first screen
		// reads them.
		app.mSharedPreferences.edit().putString("phoneNumber", mobile).putString("password", password).commit();
		launch();
		return next();
	}

	/** Drags a finger over the view from fromY to toY and lifts it. */
	protected void drag(View view, float fromY, float toY) {
		long time = SystemClock.uptimeMillis();
		// Sends four events 50 ms apart: down, a move halfway, a move to the end, and up. Going
		// from 100 to 400 moves the finger down by 300 pixels.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Scrolls a pull-to-refresh view to its end and pulls up past it. */
	protected void pullUp(PullToRefreshBase<?> view) {
		// A ListView is moved to its last row; any other refreshable view is treated as a
		// ScrollView and scrolled by its child's height. The idle below lets that layout happen
		// before the drag.
		View refreshable = view.getRefreshableView();
		if (refreshable instanceof ListView) {
			((ListView) refreshable).setSelection(((ListView) refreshable).getCount() - 1);
		} else {
			refreshable.scrollTo(0, ((ScrollView) refreshable).getChildAt(0).getHeight());
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Moves the finger up by 300 pixels, from 400 to 100.
		drag(view, 400, 100);
	}

	/** Scrolls a pull-to-refresh view to its top and pulls down past it. */
	protected void pullDown(PullToRefreshBase<?> view) {
		View refreshable = view.getRefreshableView();
		if (refreshable instanceof ListView) {
			((ListView) refreshable).setSelection(0);
		} else {
			refreshable.scrollTo(0, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Moves the finger down by 300 pixels, from 100 to 400.
		drag(view, 100, 400);
	}

	/** The class name of the screen the next intent opens. */
	protected String nextScreen() {
		// Consumes the intent, just as nextIntent does.
		return nextIntent().getComponent().getClassName();
	}

	/** Starts logged in, waits for the campaigns (they save the discounts) and opens a tab. */
	protected Activity mainTab(int tabButton) {
		Activity main = startLoggedIn("13800138000", "hotel123");
		// Polls until roomDiscount is saved, up to waitFor's 15-second limit.
		waitFor(() -> app.mSharedPreferences.contains("roomDiscount"));
		main.findViewById(tabButton).performClick();
		return main;
	}

	/** Waits for the list with this id to show count rows. */
	protected ListView rows(Activity screen, int id, int count) {
		// The view is awaited first because findViewById returns null until its layout is
		// attached.
		waitFor(() -> screen.findViewById(id) != null);
		ListView list = screen.findViewById(id);
		// Needs the exact count, so a list that stays longer or shorter fails after 15 seconds.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of a view inside a row or dialog view. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Today plus days, at hour:30. */
	protected static Calendar daysFromNow(int days, int hour) {
		Calendar day = Calendar.getInstance();
		// Adds days through Calendar, so month ends roll over; seconds and milliseconds keep their
		// current values.
		day.add(Calendar.DATE, days);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, 30);
		return day;
	}

	/** Today plus days as yyyy-MM-dd. */
	protected static String day(int days) {
		// Hour 0 is set, but only the date part is formatted.
		return new SimpleDateFormat("yyyy-MM-dd").format(daysFromNow(days, 0).getTime());
	}

	private static void turn(Dialog dialog, int wheel, int index) {
		((MyWheelView) dialog.findViewById(wheel)).setCurrentItem(index);
	}

	/** Opens a date (and time) dialog with a click, turns its wheels to day and confirms. */
	protected void pick(Activity screen, int opener, Calendar day, boolean withTime) {
		click(screen, opener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The year wheel index is the year minus 1900, months count from 0 as in Calendar, days
		// from 1, and hours and minutes from 0. Index 0 of each wheel must therefore stand for
		// those starting values. setCurrentItem fires the wheels' change listeners as a drag
		// would.
		turn(dialog, R.id.year, day.get(Calendar.YEAR) - 1900);
		turn(dialog, R.id.month, day.get(Calendar.MONTH));
		turn(dialog, R.id.day, day.get(Calendar.DAY_OF_MONTH) - 1);
		if (withTime) {
			turn(dialog, R.id.hour, day.get(Calendar.HOUR_OF_DAY));
			turn(dialog, R.id.minute, day.get(Calendar.MINUTE));
		}
		// Confirms the dialog with the wheels' current values.
		dialog.findViewById(R.id.now_date).performClick();
	}

	/** Presses a pay or book button and answers the pay-password dialog with password. */
	protected Dialog password(Activity screen, int button, String password) {
		click(screen, button);
		Dialog dialog = waitFor(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			View layout = latest == null ? null : latest.findViewById(R.id.dialog_password_layout);
			// Only a showing dialog whose password layout is visible counts, so an earlier dialog
			// or a hidden layout keeps the wait going.
			return latest.isShowing() && layout != null && layout.getVisibility() == View.VISIBLE ? latest : null;
		});
		((TextView) dialog.findViewById(R.id.dialog_password_et)).setText(password);
		dialog.findViewById(R.id.dialog_password_submit).performClick();
		return dialog;
	}

	/**
	 * Posts to the hotel stand-in with the app's own HttpUtils, as the logged-in user, to set up
	 * orders and favourites that other screens show; houseorder and menuorder go encrypted.
	 */
	protected JSONObject post(String action, Object... fields) throws JSONException {
		// Every request carries siteId 1 and the saved userId and secrettoken; before any login,
		// userId is 0 and the token is null.
		JSONObject param = new JSONObject().put("siteId", 1)
				.put("userId", app.mSharedPreferences.getInt("userId", 0))
				.put("secrettoken", app.mSharedPreferences.getString("secrettoken", null));
		// Arguments alternate names and values, so "roomCount", 2 adds one pair; an odd count
		// throws.
		for (int i = 0; i < fields.length; i += 2) {
			param.put((String) fields[i], fields[i + 1]);
		}
		String url = "http://203.0.113.25/hotelclient/website/" + action;
		// Actions such as houseorder/save or menuorder/save go through getHttpStringEncrypt, while
		// order/save and actions without "order/" go as plain text.
		return new JSONObject(action.contains("order/") && !action.startsWith("order/")
				? HttpUtils.getHttpStringEncrypt(url, param.toString())
				: HttpUtils.getHttpString(url, param.toString()));
	}

	/** A one-night order of rooms of roomId from tomorrow: type 1 pays, 2 books. */
	protected JSONObject roomOrder(int type, int roomId, int rooms, String price) throws JSONException {
		// Check-in is tomorrow, check-out the day after, arrival at 14:00 tomorrow, with two
		// guests.
		return post("houseorder/save", "mobile", "13800138000", "personCount", 2, "roomCount", rooms,
				"time", day(1) + " 14:00", "enterDate", day(1), "exitDate", day(2), "type", type, "price", price, "roomId", roomId, "name", "张伟");
	}

	/** A food order for tomorrow of one 武昌鱼 and two 热干面 a table: type 1 pays, 2 books. */
	protected JSONObject foodOrder(int type, int tables, String price) throws JSONException {
		// The food list is sent as a JSON string holding dishes 101 and 103; price is sent as
		// given, not computed from the dishes.
		return post("menuorder/save", "mobile", "13800138000", "personCount", 4, "tableCount", tables,
				"time", day(1) + " 18:30",
				"type", type, "price", price, "name", "张伟", "foodList",
				"[{\"id\":101,\"name\":\"武昌鱼\",\"price\":\"68\",\"number\":1},"
						+ "{\"id\":103,\"name\":\"热干面\",\"price\":\"12\",\"number\":2}]");
	}

	/** Logs in on the login screen and waits for the main screen's intent. */
	protected Intent logIn(String mobile, String password) {
		// Built directly rather than through launch, so the cover screen is skipped.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.first_login_phonenumber, mobile);
		type(login, R.id.login_password, password);
		click(login, R.id.first_login_btn);
		return nextIntent();
	}

	/** Draws the screen into target/screenshots/name.png. */
	protected File screenshot(Activity activity, String name) throws IOException {
		View view = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap fail.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory; missing parent folders are created.
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
