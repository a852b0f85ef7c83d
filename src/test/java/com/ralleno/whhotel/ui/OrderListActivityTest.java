/*
 * Drives the order list against orders placed through the harness. An empty account shows a view
 * whose button leads to the main screen with type 1. Six mixed orders load five at a time, newest
 * first, and the row icons tell room orders from food orders and booked orders from paid ones. The
 * test also checks that pulling down goes back to the first page, that deleting an order reloads
 * the list, and that back opens the main screen with type 4.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import org.junit.Test;

public class OrderListActivityTest extends AppHarness {


	/**
	 * Returns the resource id that the row's status icon was created from, read through the
	 * Robolectric shadow.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.order_listview_category_ispay)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void withoutOrdersTheEmptyViewLeadsToTheFoodTab() {
		logIn("13800138000", "hotel123");
		Activity orders = open(new Intent(app, OrderListActivity.class));
		waitFor(() -> orders.findViewById(R.id.order_list_none_layout).getVisibility() == View.VISIBLE);
		click(orders, R.id.order_list_none_go);
		Intent food = nextIntent();
		assertEquals(MainActivity.class.getName(), food.getComponent().getClassName());
		assertEquals(1, food.getIntExtra("type", 0));
	}

	@Test
	public void ordersShowNewestFirstLoadMoreAndBookedOnesDelete() throws Exception {
		logIn("13800138000", "hotel123");
		// Six orders in all. From oldest to newest they are a room order that the list later shows
		// as paid, a booked food order, three booked single rooms, and a booked two-room order.
		roomOrder(1, 1, 1, "230.40");
		foodOrder(2, 1, "92.0");
		for (int i = 0; i < 3; i++) {
			roomOrder(2, 1, 1, "288.0");
		}
		roomOrder(2, 2, 2, "656.0");
		Activity orders = open(new Intent(app, OrderListActivity.class));
		PullToRefreshListView pull = orders.findViewById(R.id.order_list_listview);
		ListView list = pull.getRefreshableView();
		// The first page holds five orders, so the oldest one is not shown yet.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("2", text(newest, R.id.order_listview_room));
		assertEquals("¥656.0", text(newest, R.id.order_listview_price));
		assertEquals("未使用", text(newest, R.id.order_listview_status));
		assertEquals(R.drawable.order_room_book_success, icon(newest));
		// Index 4 is the food order: the second oldest of six is the fifth newest.
		View food = list.getAdapter().getView(4, null, list);
		assertEquals(View.VISIBLE, food.findViewById(R.id.order_listview_table_layout).getVisibility());
		assertEquals(R.drawable.order_food_book_success, icon(food));
		pullUp(pull);
		waitForToast("数据全部加载完毕");
		// The pull up brought in the sixth order, the paid room, which offers no delete button.
		View paid = list.getAdapter().getView(5, null, list);
		assertEquals(R.drawable.order_room_pay_icon, icon(paid));
		assertEquals(View.GONE, paid.findViewById(R.id.order_listview_delete).getVisibility());
		// Pulling down loads only the first page again, so the count drops back to 5 until the
		// next pull up.
		pullDown(pull);
		waitFor(() -> list.getAdapter().getCount() == 5 && !pull.isRefreshing());
		pullUp(pull);
		waitFor(() -> list.getAdapter().getCount() == 6 && !pull.isRefreshing());

		// Delaying the list answer by 500 ms holds back the reload after the delete long enough to
		// see the old rows still shown.
		server.delayAnswers("order/list", 500);
		list.getAdapter().getView(0, null, list).findViewById(R.id.order_listview_delete).performClick();
		answerDialog("确定要删除当前订单吗？", DialogInterface.BUTTON_POSITIVE);
		waitForToast("删除成功 ");
		Thread.sleep(100);// the reload is on its way: the shown rows stay until it comes
		assertEquals(6, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() == 5
				&& text(list.getAdapter().getView(0, null, list), R.id.order_listview_price).equals("¥288.0"));
		assertEquals(View.GONE, orders.findViewById(R.id.order_list_none_layout).getVisibility());
		orders.onBackPressed();
		Intent mine = nextIntent();
		assertEquals(4, mine.getIntExtra("type", 0));
		assertEquals(MainActivity.class.getName(), mine.getComponent().getClassName());
	}
}
