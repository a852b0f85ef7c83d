/*
 * Covers the launch sequence behind the cover screen. A version check may first offer an update;
 * then auto-login uses the saved phone and password, or the app falls back to the login screen
 * when nothing is saved or the login fails. Each test sets the server's answer or the stored
 * credentials before calling launch.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.Constants;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CoverActivityTest extends AppHarness {

	private void saveLogin(String mobile, String password) {
		app.mSharedPreferences.edit().putString("phoneNumber", mobile).putString("password", password).commit();
	}

	@Test
	public void aNewerVersionIsDownloadedThenDroppedUnsignedAndAutoLoginGoesOn() {
		// A newer version on the server brings up the update dialog. Accepting it downloads the
		// package while auto-login still moves on to the main screen.
		server.setLatestVersion("1.1");
		saveLogin("13800138000", "hotel123");
		launch();
		answerDialog("版本更新", DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("文件下载完成"));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> dialog instanceof ProgressDialog).findFirst().get();
		assertEquals(100, progress.getProgress());
		// The downloaded package must not be left in the image cache directory afterwards.
		assertFalse(new File(Constants.BASE_CACHE_IMAGE_PATH + "1822.apk").exists());
		// No log line written during the update and auto-login may contain the saved password.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("hotel123")));
	}

	@Test
	public void anErrorPageForTheVersionCheckGoesOnToLogin() {
		server.answerErrorPage("versioncheck");
		launch();
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}

	@Test
	public void cancellingTheUpdateGoesOnToLoginWithoutSavedCredentials() {
		server.setLatestVersion("2.0");
		launch();
		answerDialog("版本更新", DialogInterface.BUTTON_NEGATIVE);
		// Declining the update still continues, and with no credentials saved the next screen is
		// login.
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void aRejectedAutoLoginAsksToLogInAgain() {
		saveLogin("13800138000", "wrong");
		launch();
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		// The auto-login failure toast ends with a space, and this assertion matches it exactly.
		assertEquals("自动登录失败，请重新登录 ", ShadowToast.getTextOfLatestToast());
	}
}
