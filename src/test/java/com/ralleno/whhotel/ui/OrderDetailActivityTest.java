/*
 * Checks the order detail screen for both room and food orders. Each test places orders through
 * the harness, opens the order list in its own controller, taps the newest row, and then cancels,
 * pays for or changes the order. The controller is kept in a field so that a test can pause and
 * resume the list to make it load again after the detail screen closes. Balances are read back
 * from the harness server. As the expected values show, the balance is 1000 before any payment.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrderDetailActivityTest extends AppHarness {

	private ActivityController<OrderListActivity> orders;

	private ListView orderList() {
		ListView list = ((PullToRefreshListView) orders.get().findViewById(R.id.order_list_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Starts logged in, places the orders and opens the newest from the order list. */
	private Activity newestOrder(Runnable place) {
		// Opening the mine tab first leaves the harness logged in before any order is placed.
		mainTab(R.id.tab_rb_mine);
		place.run();
		orders = Robolectric.buildActivity(OrderListActivity.class).setup();
		ListView list = orderList();
		// Row 0 is the newest order. getView builds a fresh row, so its click can be fired without
		// laying out the list.
		list.getAdapter().getView(0, null, list).performClick();
		Activity detail = next();
		// The detail screen serves both kinds of order and shows only one section. Either section
		// becoming visible means the order's data has arrived.
		waitFor(() -> detail.findViewById(R.id.order_detail_room_layout).getVisibility() == View.VISIBLE
				|| detail.findViewById(R.id.order_detail_food_layout).getVisibility() == View.VISIBLE);
		return detail;
	}

	private void bookRoom() {
		// Runnable.run cannot throw checked exceptions, so anything roomOrder throws is rethrown
		// as an AssertionError and fails the test.
		try {
			roomOrder(2, 1, 1, "288.0");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aBookedRoomOrderIsCancelledAndTheListShowsIt() {
		Activity detail = newestOrder(this::bookRoom);
		assertEquals("标准间", text(detail, R.id.order_detail_room_name));
		assertEquals("1", text(detail, R.id.order_detail_room_num));
		assertEquals(day(1), text(detail, R.id.order_detail_entertime));
		assertEquals("¥288.0", text(detail, R.id.order_detail_room_price));
		assertEquals("未使用", text(detail, R.id.order_detail_room_status));
		click(detail, R.id.order_detail_room_cancel_btn);
		answerDialog("确定要取消当前订单吗？", DialogInterface.BUTTON_POSITIVE);
		waitForToast("取消成功");
		assertTrue(detail.isFinishing());
		// Pausing and resuming the list makes it load again, so the cancelled order's icon has to
		// come from the server's answer.
		orders.pause().resume();
		ListView list = orderList();
		waitFor(() -> list.getAdapter().getCount() == 1 && shadowOf(((ImageView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.order_listview_category_ispay)).getDrawable()).getCreatedFromResId() == R.drawable.order_room_book_cancel);
	}

	@Test
	public void aBookedRoomOrderIsPaidFromTheWalletAfterThePassword() {
		Activity detail = newestOrder(this::bookRoom);
		password(detail, R.id.order_detail_room_alipay_btn, "wrong");
		waitForToast("密码错误，请重新输入");
		Dialog dialog = password(detail, R.id.order_detail_room_alipay_btn, "hotel123");
		waitForToast("支付成功");
		assertTrue(detail.isFinishing());
		assertFalse(dialog.isShowing());
		// The order costs the discounted 230.40, so 1000 less 230.4 leaves 769.6.
		assertEquals(769.6, server.getBalance("13800138000"), 0.001);
	}

	@Test
	public void aBookedRoomOrderIsModifiedOnTheBookingScreen() {
		Activity detail = newestOrder(this::bookRoom);
		click(detail, R.id.order_detail_room_update_btn);
		Activity book = next();
		assertEquals("1", text(book, R.id.room_book_room_tv));
		// The booking screen opens filled from the order: one room at 288.0 with the 0.8 factor
		// gives 230.40.
		assertEquals("¥230.40", text(book, R.id.room_pay_price_tv));
		waitFor(() -> text(book, R.id.room_book_room_inventory).length() > 0);
		// The order being changed already holds one room of this type, so the count is one below
		// the five that RoomBookActivityTest sees for the same room.
		assertEquals("（剩余房间数为4）", text(book, R.id.room_book_room_inventory));
		click(book, R.id.room_book_room_plus_iv);
		// The first submit gets an error page for the modify call and must show the network
		// failure toast. The second submit is answered normally and goes through.
		server.answerErrorPage("houseorder/modify");
		password(book, R.id.room_wallet_book_btn, "hotel123");
		waitForToast("支付失败，请检查网络后重试 ");
		server.answerNormally();
		password(book, R.id.room_wallet_book_btn, "hotel123");
		waitForToast("预订成功");
		ListView list = ((PullToRefreshListView) next().findViewById(R.id.order_list_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		// After the plus click, the changed order holds two rooms.
		assertEquals("2", text(list.getAdapter().getView(0, null, list), R.id.order_listview_room));
	}


	@Test
	public void aBookedFoodOrderIsModifiedOnTheFoodTabAndPaid() {
		Activity detail = newestOrder(() -> {
			try {
				foodOrder(2, 1, "92.0");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(2, ((ListView) detail.findViewById(R.id.order_detail_list_listview)).getAdapter().getCount());
		assertEquals("1", text(detail, R.id.order_detail_food_table));
		assertEquals("¥92.0", text(detail, R.id.order_detail_food_price));
		click(detail, R.id.order_detail_food_update_btn);
		Intent modify = nextIntent();
		// The intent carries isModify 1. Once opened, the main screen shows its food booking panel
		// already holding the order's two dishes and its price.
		assertEquals(1, modify.getIntExtra("isModify", 0));
		Activity main = open(modify);
		waitFor(() -> main.findViewById(R.id.food_book_layout) != null
				&& main.findViewById(R.id.food_book_layout).getVisibility() == View.VISIBLE);
		assertEquals(2, ((ListView) main.findViewById(R.id.food_listview)).getAdapter().getCount());
		assertEquals("¥92.0", text(main, R.id.food_book_price_tv));
		click(main, R.id.food_table_plus_iv);
		password(main, R.id.food_wallet_pay_btn, "hotel123");
		waitForToast("支付成功");
		// After the table plus click, 184 is twice the 92.0 total, and 184 × 0.9 = 165.6, which
		// leaves 834.4 of the 1000.
		assertEquals(1000 - 184 * 0.9, server.getBalance("13800138000"), 0.001);
	}
}
