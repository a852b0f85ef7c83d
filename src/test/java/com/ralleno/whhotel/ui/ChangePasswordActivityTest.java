/*
 * Drives one change-password screen through each validation in turn, each with its own toast. It
 * then checks that a successful change closes the screen and updates both the stored password and
 * the stored token.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangePasswordActivityTest extends AppHarness {

	/**
	 * All three fields are filled before every click, so each submit overwrites whatever the
	 * previous one left.
	 */
	private void submit(Activity screen, String old, String first, String second) {
		type(screen, R.id.password_old_et, old);
		type(screen, R.id.password_new_et, first);
		type(screen, R.id.password_new_et2, second);
		click(screen, R.id.password_submit_btn);
	}

	@Test
	public void eachCheckHasItsToastAndTheNewPasswordAndTokenAreSaved() {
		logIn("13800138000", "hotel123");
		// Kept so that the end of the test can prove the success path stored a fresh token in
		// place of the one saved at login.
		String token = app.mSharedPreferences.getString("secrettoken", null);
		Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		submit(screen, "", "a", "a");
		waitForToast("原密码不能为空");
		submit(screen, "hotel123", "", "a");
		waitForToast("新密码不能为空");
		submit(screen, "hotel123", "a", "b");
		waitForToast("两次密码不一致");
		// The new password is valid and matching but equal to the old one, so it fails only on the
		// sameness check.
		submit(screen, "hotel123", "hotel123", "hotel123");
		waitForToast("新密码与旧密码不能相同");
		submit(screen, "hotel999", "hotel456", "hotel456");
		waitForToast(" 失败原因  原密码错误");
		submit(screen, "hotel123", "hotel456", "hotel456");
		waitForToast("密码修改成功，请牢记您的新密码");
		assertTrue(screen.isFinishing());
		assertEquals("hotel456", app.mSharedPreferences.getString("password", null));
		assertNotEquals(token, app.mSharedPreferences.getString("secrettoken", null));
	}
}
