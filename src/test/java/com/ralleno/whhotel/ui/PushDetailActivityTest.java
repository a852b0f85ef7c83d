/*
 * Checks the screen that a notification-opened broadcast carrying an alert text starts. The screen
 * must show that text. Leaving it when it is the only screen goes to login, or to the main screen
 * once a phone number is stored.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import org.junit.Test;

public class PushDetailActivityTest extends AppHarness {

	private Activity openNotification(String text) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, text));
		Activity detail = next();
		assertEquals(text, ((TextView) detail.findViewById(R.id.push_detail_content)).getText().toString());
		return detail;
	}

	@Test
	public void anOpenedNotificationShowsItsTextAndBackGoesToLogin() {
		Activity detail = openNotification("今晚自助餐八折");
		detail.onBackPressed();
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}

	@Test
	public void backFromTheOnlyScreenGoesToTheMainScreenWhenLoggedIn() {
		// Here a stored phone number is what counts as logged in.
		app.mSharedPreferences.edit().putString("phoneNumber", "13800138000").commit();
		click(openNotification("新春套餐上线"), R.id.common_back_tv);
		assertEquals(MainActivity.class.getName(), nextScreen());
	}
}
