/*
 * Walks the register flow and the forgotten-password flow from the login screen, through phone
 * verification, to the password form. verifyPhone makes one attempt with a bad number and one with
 * a wrong code before entering the right code, so both flows also check those error toasts. The
 * tests then fill the form with one mistake at a time and finally log in with the resulting
 * password.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Registering and finding a forgotten password share these two screens. */
public class RegisterActivityTest extends AppHarness {

	/** The code the SMS stand-in logged in place of sending it. */
	private String smsCode() {
		// Only the last log line under the SMSSDK tag is read, so the most recently sent code is
		// the one used. Its last four characters are the code.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		String message = logs.get(logs.size() - 1).msg;
		return message.substring(message.length() - 4);
	}

	/** From the login screen's button to the password screen, with one mistake on the way. */
	private Activity verifyPhone(int button, String takenOrUnknown, String reason, String phone) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, button);
		Activity register = next();
		type(register, R.id.register_phonenumber, takenOrUnknown);
		click(register, R.id.register_get_identify);
		waitForToast(" 失败原因  " + reason);
		type(register, R.id.register_phonenumber, phone);
		click(register, R.id.register_get_identify);
		waitForToast("验证码已经发送");
		// The send has finished once the button's label has turned into a countdown ending in s,
		// and only then is the log read.
		waitFor(() -> ((TextView) register.findViewById(R.id.register_get_identify)).getText().toString().endsWith("s"));
		String code = smsCode();
		// Typing 1111 when the real code is 0000, and 0000 otherwise, guarantees a wrong code.
		type(register, R.id.register_login_code, code.equals("0000") ? "1111" : "0000");
		click(register, R.id.common_right_btn);
		waitForToast("验证码验证失败");
		type(register, R.id.register_login_code, code);
		click(register, R.id.common_right_btn);
		return next();
	}

	@Test
	public void aNewNumberRegistersAfterItsSmsCodeAndLogsIn() {
		// The taken number is typed with spaces, but the new one is stored as 13912345678, so
		// spaces are dropped from what is typed.
		Activity password = verifyPhone(R.id.first_login_reg_btn, "138 0013 8000", "该手机号已注册", "139 1234 5678");
		click(password, R.id.common_right_btn);
		waitForToast("请填写您的真实姓名");
		type(password, R.id.register_first_name, "李娜");
		type(password, R.id.register_first_bank, "工商银行");
		// Each submit shows one toast, and the form checks the name first, then the company, then
		// that both passwords match. The bank field is filled here, but no step leaves it empty.
		click(password, R.id.common_right_btn);
		waitForToast("请填写您的工作单位");
		type(password, R.id.register_first_company, "江城科技");
		type(password, R.id.password_first_et, "lina2026");
		type(password, R.id.password_second_et, "lina2027");
		click(password, R.id.common_right_btn);
		waitForToast("两次密码不一致");
		type(password, R.id.password_second_et, "lina2026");
		click(password, R.id.common_right_btn);
		assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals("注册成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", app.mSharedPreferences.getString("phoneNumber", null));
		// Clearing the preferences drops the session that the registration stored, so the login
		// below really tests the new password.
		app.mSharedPreferences.edit().clear().commit();
		assertEquals(MainActivity.class.getName(), logIn("13912345678", "lina2026").getComponent().getClassName());
	}

	@Test
	public void aForgottenPasswordIsResetAndOnlyTheNewOneLogsIn() {
		Activity password = verifyPhone(R.id.login_forget_password_text, "13912345678", "该手机号未注册", "13800138000");
		assertEquals("重置密码", ((TextView) password.findViewById(R.id.register_title_textview)).getText().toString());
		// In reset mode the form hides the company section and asks only for the new password
		// twice.
		assertEquals(View.GONE, password.findViewById(R.id.register_company_layout).getVisibility());
		type(password, R.id.password_first_et, "newhotel1");
		type(password, R.id.password_second_et, "newhotel1");
		click(password, R.id.common_right_btn);
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals("密码修改成功，请重新登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.first_login_phonenumber, "13800138000");
		type(login, R.id.login_password, "hotel123");
		click(login, R.id.first_login_btn);
		waitForToast(" 登录失败  密码错误");
		assertTrue(logIn("13800138000", "newhotel1").getComponent().getClassName().endsWith("MainActivity"));
	}
}
