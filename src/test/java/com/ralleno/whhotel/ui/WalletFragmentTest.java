/*
 * Drives the wallet tab: the balance figures, the rotating notice, the daily entries loaded two
 * days at a time, and the recharge and withdrawal dialogs with their field checks. submit keeps
 * the values of earlier submits unless they are replaced, so each step changes only the field
 * under test. The PayTask result is switched with a test flag that is reset after every test.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.widget.AutoTextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WalletFragmentTest extends AppHarness {

	@After
	public void unpaid() {
		// Without this reset, a paid result set in one test would carry into the next.
		PayTask.setPaidForTests(false);
	}


	private Activity wallet() {
		Activity main = mainTab(R.id.tab_rb_wallet);
		rows(main, R.id.wallet_listview, 2);
		return main;
	}

	/** Fills the open wallet dialog's fields (null leaves one as it is) and presses submit. */
	private void submit(String... values) {
		// The last shown dialog that holds the money field is used, so an older dialog of another
		// kind is skipped.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		Dialog dialog = null;
		for (Dialog each : shown) {
			dialog = each.findViewById(R.id.dialog_wallet_money) != null ? each : dialog;
		}
		// Values map by position onto money, bank, card number and password. Passing fewer values
		// leaves the later fields untouched.
		int[] ids = { R.id.dialog_wallet_money, R.id.dialog_wallet_bank, R.id.dialog_wallet_number, R.id.dialog_wallet_password };
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				((TextView) dialog.findViewById(ids[i])).setText(values[i]);
			}
		}
		dialog.findViewById(R.id.dialog_wallet_submit).performClick();
	}

	@Test
	public void theWalletShowsBalanceNoticeAndDaysTwoAtATime() {
		Activity main = wallet();
		assertEquals("1000.0", text(main, R.id.wallet_left_money));
		assertEquals("424.0", text(main, R.id.wallet_right_money));
		ListView days = main.findViewById(R.id.wallet_listview);
		View newest = days.getAdapter().getView(0, null, days);
		assertEquals("2026/12", text(newest, R.id.wallet_listview_year_tv));
		assertEquals("03", text(newest, R.id.wallet_listview_day_tv));
		ListView entries = newest.findViewById(R.id.wallet_child_listview);
		assertEquals("收益2.5元", text(entries.getAdapter().getView(0, null, entries), R.id.wallet_child_left_price));
		AutoTextView notice = main.findViewById(R.id.wallet_notify_tv);
		waitFor(() -> ((TextView) notice.getCurrentView()).getText().toString().equals("充值及时到账\n提额第二天9点到账"));
		PullToRefreshScrollView pull = main.findViewById(R.id.menu_pull_torefresh_scrollview);
		pullUp(pull);
		// Days come two per page: 2 are shown at first, 4 after one pull up, then 5 along with the
		// all-loaded toast.
		waitFor(() -> days.getAdapter().getCount() == 4 && !pull.isRefreshing());
		pullUp(pull);
		waitForToast("数据全部加载完毕");
		assertEquals(5, days.getAdapter().getCount());
	}

	@Test
	public void aRechargeChecksItsAmountAndShowsAlipaysAnswer() {
		Activity main = wallet();
		click(main, R.id.wallet_left_chongzhi);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wallet_money) != null);
		submit("");
		waitForToast("充值金额不能为空");
		// An amount with three decimal places is refused; at most two are allowed.
		submit("10.123");
		waitForToast("目前仅支持到小数点后两位");
		server.answerErrorPage("website/order/save");
		submit("50.5");
		waitForToast("数据加载失败，请检查网络后重试 ");
		server.answerNormally();
		submit("50.5");
		// With the paid flag off, PayTask answers with a failure and the balance stays at 1000.
		waitForToast("支付失败");
		assertEquals(1000.0, server.getBalance("13800138000"), 0.001);
		PayTask.setPaidForTests(true);
		submit("80");
		waitForToast("支付成功");
	}

	@Test
	public void aWithdrawalIsCheckedVerifiedAndShowsUnderToday() {
		Activity main = wallet();
		click(main, R.id.wallet_right_tixian);
		submit("");
		waitForToast("提额金额不能为空");
		submit("1.234");
		waitForToast("目前仅支持到小数点后两位");
		// From here each submit fills one more field and empties the next, walking through the
		// checks in order: bank, card number, password.
		submit("200", "");
		waitForToast("开户行不能为空");
		submit(null, "招商银行", "");
		waitForToast("银行卡号不能为空");
		submit(null, null, "6225880000000000", "");
		waitForToast("密码不能为空");
		submit(null, null, null, "wrong");
		waitForToast("密码错误");
		server.answerErrorPage("wallet/extract");
		submit(null, null, null, "hotel123");
		waitForToast("数据加载失败，请检查网络后重试 ");
		server.answerNormally();
		submit(null, null, null, "hotel123");
		waitForToast("提额申请提交成功，请等待审核");
		// The 200 withdrawn comes off at once: 1000 less 200 is 800.
		assertEquals(800.0, server.getBalance("13800138000"), 0.001);
		// Switching tabs away and back reloads the wallet so that the new balance and entry
		// appear.
		click(main, R.id.tab_rb_food);
		click(main, R.id.tab_rb_wallet);
		waitFor(() -> "800.0".equals(text(main, R.id.wallet_left_money)));
		ListView days = rows(main, R.id.wallet_listview, 2);
		View today = days.getAdapter().getView(0, null, days);
		// The newest day is today, and the withdrawal sits in the right column with the other
		// outgoing entries.
		assertEquals(day(0).substring(8), text(today, R.id.wallet_listview_day_tv));
		ListView entries = today.findViewById(R.id.wallet_child_listview);
		View entry = entries.getAdapter().getView(0, null, entries);
		assertEquals("提额200.0元", text(entry, R.id.wallet_child_right_price));
		assertEquals(View.GONE, entry.findViewById(R.id.wallet_child_left_price).getVisibility());
	}
}
