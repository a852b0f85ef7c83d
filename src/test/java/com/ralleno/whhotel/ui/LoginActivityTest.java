/*
 * Tests the login screen. A good login stores the account fields and the token in preferences and
 * opens the main screen. The phone field formats itself as it is typed, each bad input has its own
 * toast, and back asks for confirmation before closing.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppHarness {

	@Test
	public void loggingInSavesTheAccountAndOpensTheMainScreen() {
		assertEquals(MainActivity.class.getName(), logIn("13800138000", "hotel123").getComponent().getClassName());
		assertEquals("13800138000", app.mSharedPreferences.getString("phoneNumber", null));
		assertEquals("张伟", app.mSharedPreferences.getString("personName", null));
		assertEquals("hotel123", app.mSharedPreferences.getString("password", null));
		// 0 is only the read default here, so 1 shows the server's user id was stored.
		assertEquals(1, app.mSharedPreferences.getInt("userId", 0));
		assertTrue(app.mSharedPreferences.getString("secrettoken", "").length() > 0);
	}

	@Test
	public void thePhoneShowsGroupedAndEachMistakeGetsItsToast() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = login.findViewById(R.id.first_login_phonenumber);
		// Digits are grouped 3-4-4 with spaces as they are typed: 7 digits show as two groups, and
		// 11 digits as three.
		phone.setText("1380013");
		assertEquals("138 0013", phone.getText().toString());
		// Seven digits fail the phone check before the password is looked at.
		click(login, R.id.first_login_btn);
		waitForToast("请输入正确的手机号");
		phone.setText("13800138000");
		assertEquals("138 0013 8000", phone.getText().toString());
		click(login, R.id.first_login_btn);
		waitForToast("请输入密码");
		// A wrong password reaches the server, and the toast shows the server's reason after the
		// login-failed prefix.
		type(login, R.id.login_password, "nothotel");
		click(login, R.id.first_login_btn);
		waitForToast(" 登录失败  密码错误");
	}

	@Test
	public void backAsksBeforeClosingTheApp() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onBackPressed();
		answerDialog("应用提示", DialogInterface.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
	}
}
