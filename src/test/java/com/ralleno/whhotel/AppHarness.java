package com.ralleno.whhotel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.ralleno.whhotel.standin.HotelServer;
import com.ralleno.whhotel.ui.CoverActivity;
import com.ralleno.whhotel.ui.LoginActivity;
import com.ralleno.whhotel.utils.encrypt.RSAConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: the hotel stand-in, the proxy setting and RSA keys pointing the app at it, the
 * phone permission granted at install, and screens opened as Android would open them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected HotelServer server;
	protected BaseApplication app;

	@Before
	public void startHost() throws IOException {
		server = new HotelServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		RSAConfig.RSA_PUBLIC = server.getPublicKey();
		RSAConfig.RSA_PRIVATE = server.getPrivateKey();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new process: no screen of an earlier test is kept
		AppManager.getInstance().killAllActivity();
	}

	@After
	public void stopHost() {
		server.stop();
		SMSSDK.unregisterAllEventHandler();
	}

	/** Opens the app from the launcher. */
	protected CoverActivity launch() {
		return Robolectric.buildActivity(CoverActivity.class).setup().get();
	}

	/** Waits for the app to start another screen; gives its intent. */
	protected Intent nextIntent() {
		return waitFor(() -> shadowOf(app).getNextStartedActivity());
	}

	/** Waits for the next screen the app starts and opens it. */
	protected Activity next() {
		return open(nextIntent());
	}

	/** Opens a screen as Android would for this intent. */
	protected Activity open(Intent intent) {
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main thread, letting its clock go on, until condition gives a value or true. */
	protected <T> T waitFor(Supplier<T> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("waited 15 s in vain");
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits until the latest toast says text. */
	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a shown dialog with this title or message and presses one of its buttons. */
	protected void answerDialog(String text, int button) {
		AlertDialog dialog = waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest.isShowing()
					&& (text.equals(shadowOf(latest).getTitle().toString())
							|| text.equals(String.valueOf(shadowOf(latest).getMessage()))) ? latest : null;
		});
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app with this login saved, as after an earlier login, and opens the main screen. */
	protected Activity startLoggedIn(String mobile, String password) {
		app.mSharedPreferences.edit().putString("phoneNumber", mobile).putString("password", password).commit();
		launch();
		return next();
	}

	/** The class name of the screen the next intent opens. */
	protected String nextScreen() {
		return nextIntent().getComponent().getClassName();
	}

	/** Logs in on the login screen and waits for the main screen's intent. */
	protected Intent logIn(String mobile, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.first_login_phonenumber, mobile);
		type(login, R.id.login_password, password);
		click(login, R.id.first_login_btn);
		return nextIntent();
	}

	/** Draws the screen into target/screenshots/name.png. */
	protected File screenshot(Activity activity, String name) throws IOException {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
