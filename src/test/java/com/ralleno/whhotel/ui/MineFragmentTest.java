/*
 * Drives the mine tab of the main screen after a login. Each test opens the tab through mineTab,
 * then checks the push switch, the rows that open other screens, logging out, and what happens
 * when the server rejects the stored token. The push and token checks read and write the shared
 * preferences directly, so they depend on the keys the app stores there.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import org.junit.Test;

public class MineFragmentTest extends AppHarness {

	private Activity mineTab() {
		Activity main = startLoggedIn("13800138000", "hotel123");
		// Waiting until the push choice is stored keeps the tab from opening before the login has
		// written it. The first test expects the box to start checked.
		waitFor(() -> app.mSharedPreferences.contains("isPushOn"));
		main.findViewById(R.id.tab_rb_mine).performClick();
		waitFor(() -> main.findViewById(R.id.mine_logout_tv) != null);
		return main;
	}

	@Test
	public void thePushChoiceIsShownAndChangedOnTheServer() {
		Activity main = mineTab();
		CheckBox push = main.findViewById(R.id.mine_push_checkbox);
		assertTrue(push.isChecked());
		push.setChecked(false);
		waitForToast("关闭推送");
		click(main, R.id.mine_order_layout);
		// Leaving the order list and coming back starts the main screen again. The unchecked box
		// must therefore come from the saved choice, not from the old view.
		next().onBackPressed();
		Activity again = next();
		waitFor(() -> again.findViewById(R.id.mine_push_checkbox) != null);
		assertFalse(((CheckBox) again.findViewById(R.id.mine_push_checkbox)).isChecked());
	}

	@Test
	public void eachRowOpensItsScreen() {
		Activity main = mineTab();
		click(main, R.id.mine_password_layout);
		assertEquals(ChangePasswordActivity.class.getName(), nextScreen());
		click(main, R.id.mine_order_layout);
		assertEquals(OrderListActivity.class.getName(), nextScreen());
		click(main, R.id.mine_feedback_layout);
		assertEquals(FeedBackActivity.class.getName(), nextScreen());
		click(main, R.id.mine_collect_layout);
		assertEquals(CollectActivity.class.getName(), nextScreen());
	}

	@Test
	public void loggingOutClearsTheLoginAndClosesTheMainScreen() {
		Activity main = mineTab();
		click(main, R.id.mine_logout_tv);
		answerDialog("确定要退出当前登陆账号吗？", DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), nextScreen());
		assertNull(app.mSharedPreferences.getString("phoneNumber", null));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aRejectedTokenClearsTheLoginAndOpensLogin() {
		Activity main = mineTab();
		// With the token overwritten, the request sent by unchecking the push box fails
		// authentication.
		app.mSharedPreferences.edit().putString("secrettoken", "stale").commit();
		((CheckBox) main.findViewById(R.id.mine_push_checkbox)).setChecked(false);
		waitForToast("认证失败");
		assertEquals(LoginActivity.class.getName(), nextScreen());
		assertNull(app.mSharedPreferences.getString("secrettoken", null));
	}
}
