/*
 * Tests the food tab of the main screen: the menu grid with its paging and dish details, and the
 * order pane. Dishes for the pane are picked on FoodListActivity and kept in app.mapFoodList.
 * chooseDishes builds a known two-dish order that later tests price, edit, book or pay from the
 * wallet, and the server's answers, balance and table inventory confirm each result. Coming back
 * from the dish list is simulated by handing a cancelled result to the main activity.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.widget.numberwheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FoodFragmentTest extends AppHarness {

	/**
	 * Waits first for the fragment's view to exist, then for its adapter to hold the first page of
	 * 6 dishes.
	 */
	private GridView grid(Activity main) {
		waitFor(() -> main.findViewById(R.id.food_gridview) != null);
		GridView grid = main.findViewById(R.id.food_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		return grid;
	}


	@Test
	public void theMenuGridLoadsSixThenTheRestAndOpensADish() {
		Activity main = mainTab(R.id.tab_rb_food);
		GridView grid = grid(main);
		assertEquals("武昌鱼", text(grid.getAdapter().getView(0, null, grid), R.id.food_gridview_name));
		// Pulling up fetches the remaining 2 dishes, for 8 in all, and shows the end-of-data
		// toast.
		pullUp((PullToRefreshScrollView) main.findViewById(R.id.menu_pull_torefresh_scrollview));
		waitForToast("数据全部加载完毕");
		assertEquals(8, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).performClick();
		Activity dish = next();
		assertEquals("排骨藕汤", text(dish, R.id.detail_top_title));
		assertEquals("菜品价格：¥48", text(dish, R.id.detail_food_price));
		// A dish detail shows its web content but hides the booking button and the room price
		// block.
		assertEquals(View.VISIBLE, dish.<WebView>findViewById(R.id.detail_content_webview).getVisibility());
		assertEquals(View.GONE, dish.findViewById(R.id.detail_book_btn).getVisibility());
		assertEquals(View.GONE, dish.findViewById(R.id.detail_room_price_layout).getVisibility());
		ImageView heart = dish.findViewById(R.id.detail_collect_tv);
		// The heart starts on the not-collected drawable, and one click collects the dish.
		waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.collect_no);
		click(dish, R.id.detail_collect_tv);
		waitForToast("已收藏");
	}

	/** Opens the pane, chooses dishes 0 and 2 of the first five on FoodListActivity and comes back. */
	private Activity chooseDishes() {
		Activity main = mainTab(R.id.tab_rb_food);
		grid(main);
		click(main, R.id.food_menu_right_tv);
		// Opening the right-hand pane loads the free-table count. The starting count of 10 is what
		// the wallet test later sees drop to 9.
		waitFor(() -> text(main, R.id.food_book_room_inventory).equals("（剩余桌数为10）"));
		click(main, R.id.food_list_layout);
		Intent request = nextIntent();
		Activity dishes = open(request);
		PullToRefreshListView pull = dishes.findViewById(R.id.food_list_listview);
		ListView list = pull.getRefreshableView();
		// The list pages by 5, up to 8 in all. The pull-down after that resets it to the first 5,
		// so the positions clicked below refer to that first page.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		pullUp(pull);
		waitForToast("数据全部加载完毕");
		assertEquals(8, list.getAdapter().getCount());
		pullDown(pull);
		waitFor(() -> list.getAdapter().getCount() == 5 && !pull.isRefreshing());
		// Each click toggles a dish. 0 and 2 stay chosen, and 4 is clicked twice so it ends
		// unchosen, leaving 2 entries in mapFoodList.
		for (int position : new int[] { 0, 2, 4, 4 }) {
			list.getAdapter().getView(position, null, list).findViewById(R.id.food_listview_look).performClick();
		}
		Button fish = list.getAdapter().getView(0, null, list).findViewById(R.id.food_listview_look);
		assertEquals("已预定", fish.getText().toString());
		assertEquals(2, app.mapFoodList.size());
		click(dishes, R.id.common_back_tv);
		// The pane lists the chosen dishes only after it receives this cancelled result from the
		// dish list.
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		return main;
	}

	private static View bookRow(Activity main, int position) {
		ListView list = main.findViewById(R.id.food_listview);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void chosenDishesAreSummedWithCountsTablesAndDiscount() {
		Activity main = chooseDishes();
		assertEquals(2, ((ListView) main.findViewById(R.id.food_listview)).getAdapter().getCount());
		// The fish at 68 plus the other dish at 12 makes 80; the 0.9 food discount gives 72.00.
		assertEquals("¥80.0", text(main, R.id.food_book_price_tv));
		assertEquals("9折", text(main, R.id.food_pay_discount_tv));
		assertEquals("¥72.00", text(main, R.id.food_pay_price_tv));
		// The order rows have no fixed order, so the fish row is found by its name.
		int fish = text(bookRow(main, 0), R.id.food_book_listview_name).equals("武昌鱼") ? 0 : 1;
		bookRow(main, fish).findViewById(R.id.food_book_listview_num).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.wheelView)).setCurrentItem(2);
		// Wheel item 2 means a count of 3: 68 x 3 + 12 = 216, and 216 x 0.9 = 194.40. The map
		// entry keeps name, price and count joined by bars.
		wheel.findViewById(R.id.dialog_yes_btn).performClick();
		assertEquals("¥216.0", text(main, R.id.food_book_price_tv));
		assertEquals("¥194.40", text(main, R.id.food_pay_price_tv));
		assertEquals("武昌鱼|68|3", app.mapFoodList.get(101));
		// A second table doubles the sum to 432. Deleting the other dish leaves 68 x 3 x 2 = 408,
		// or 367.20 after the discount.
		click(main, R.id.food_table_plus_iv);
		assertEquals("¥432.0", text(main, R.id.food_book_price_tv));
		bookRow(main, 1 - fish).findViewById(R.id.food_book_listview_delete).performClick();
		assertEquals("¥408.0", text(main, R.id.food_book_price_tv));
		assertEquals("¥367.20", text(main, R.id.food_pay_price_tv));
		assertEquals(1, app.mapFoodList.size());
		// Persons and tables both stop at 1 with a toast. The first table decrement goes from 2 to
		// 1, the second is refused, which leaves 68 x 3 = 204.
		click(main, R.id.food_person_reduce_iv);
		waitForToast("人数不能小于1");
		click(main, R.id.food_table_reduce_iv);
		click(main, R.id.food_table_reduce_iv);
		waitForToast("桌数不能小于1");
		assertEquals("¥204.0", text(main, R.id.food_book_price_tv));
		// With the order emptied, picking only dish 1 (price 48) and coming back shows a single
		// table and a sum of 48.0.
		bookRow(main, 0).findViewById(R.id.food_book_listview_delete).performClick();
		click(main, R.id.food_list_layout);
		Intent request = nextIntent();
		ListView dishes = open(request).<PullToRefreshListView>findViewById(R.id.food_list_listview).getRefreshableView();
		waitFor(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 5);
		dishes.getAdapter().getView(1, null, dishes).findViewById(R.id.food_listview_look).performClick();
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("1", text(main, R.id.food_table_tv));
		assertEquals("¥48.0", text(main, R.id.food_book_price_tv));
	}

	@Test
	public void anErrorPageForTheDishListOrTheFoodOrderSaysSo() {
		Activity pane = chooseDishes();
		server.answerErrorPage("menu/list");
		open(new Intent(app, FoodListActivity.class));
		waitForToast("数据加载失败，请检查网络后重试 ");
		// The dish-list error must not leave its loading dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Clears earlier toasts so that the same failure text from the dish list cannot satisfy
		// the next wait.
		ShadowToast.reset();
		// A valid arrival time passes every local check, so the only failure left is the server's
		// error page for the order.
		pick(pane, R.id.food_welcome_layout, daysFromNow(2, 12), true);
		server.answerErrorPage("menuorder/save");
		password(pane, R.id.food_wallet_book_btn, "hotel123");
		waitForToast("数据加载失败，请检查网络后重试 ");
	}

	@Test
	public void aFoodOrderIsCheckedThenPaidFromTheWallet() {
		Activity main = mainTab(R.id.tab_rb_food);
		grid(main);
		click(main, R.id.food_menu_right_tv);
		// With no dishes chosen, paying stops at the first check.
		click(main, R.id.food_wallet_pay_btn);
		waitForToast("请先选择菜品");
		main = chooseDishes();
		Activity pane = main;
		click(pane, R.id.food_wallet_pay_btn);
		waitForToast("请先选择到店时间");
		// Yesterday's time is accepted by the picker but refused only after the mobile checks.
		// This shows the order of checks: dishes, time set, mobile present, mobile valid, then
		// time valid.
		pick(pane, R.id.food_welcome_layout, daysFromNow(-1, 12), true);
		type(pane, R.id.food_book_mobile, "");
		click(pane, R.id.food_wallet_pay_btn);
		waitForToast("请填写手机号");
		type(pane, R.id.food_book_mobile, "23800138000");
		click(pane, R.id.food_wallet_pay_btn);
		waitForToast("请填写正确的手机号");
		type(pane, R.id.food_book_mobile, "13800138000");
		click(pane, R.id.food_wallet_pay_btn);
		waitForToast("请选择正确的到店时间");
		pick(pane, R.id.food_welcome_layout, daysFromNow(1, 18), true);
		password(pane, R.id.food_wallet_pay_btn, "hotel123");
		waitForToast("支付成功");
		assertEquals(OrderListActivity.class.getName(), nextScreen());
		// Paying 72 from the starting balance of 1000 leaves 928.
		assertEquals(928.0, server.getBalance("13800138000"), 0.001);
		// A paid order clears both the pane's rows and mapFoodList.
		assertEquals(View.GONE, pane.findViewById(R.id.food_listview).getVisibility());
		assertEquals(0, app.mapFoodList.size());
		click(pane, R.id.food_menu_right_tv);
		// The paid order takes one table from the inventory, so 10 goes down to 9.
		waitFor(() -> text(pane, R.id.food_book_room_inventory).equals("（剩余桌数为9）"));
	}

	@Test
	public void aFoodOrderIsBookedWithoutPayingAndTheListCallsTheHotel() {
		Activity pane = chooseDishes();
		pick(pane, R.id.food_welcome_layout, daysFromNow(2, 12), true);
		password(pane, R.id.food_wallet_book_btn, "hotel123");
		waitForToast("预订成功");
		assertEquals(OrderListActivity.class.getName(), nextScreen());
		// Booking without paying leaves the balance at 1000.
		assertEquals(1000.0, server.getBalance("13800138000"), 0.001);
		click(pane, R.id.food_list_layout);
		Activity dishes = next();
		// The dish list's call button asks for confirmation first, then dials the hotel number as
		// a tel: URI.
		click(dishes, R.id.food_list_call);
		answerDialog("确定要拨打02788886666电话吗？", DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:02788886666", nextIntent().getDataString());
	}
}
