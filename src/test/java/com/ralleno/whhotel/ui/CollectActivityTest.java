/*
 * Exercises the favourites screen against the test server. Favourites are first saved through the
 * API, then the room and dish tabs are loaded, switched, refreshed, paged and cancelled one row at
 * a time. The second test swaps in a bad token after loading, so that a cancel is refused and the
 * user is sent back to login.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import org.junit.Test;

public class CollectActivityTest extends AppHarness {

	@Test
	public void favouritesShowByTabAndCancellingOneLeavesTheEmptyTip() throws Exception {
		logIn("13800138000", "hotel123");
		// Saves two rooms (type 2) and six dishes (type 1). Six dishes is one more than the first
		// page of 5, so paging can be checked later.
		post("collect/save", "id", 1, "type", 2);
		post("collect/save", "id", 3, "type", 2);
		for (int dish = 101; dish <= 106; dish++) {
			post("collect/save", "id", dish, "type", 1);
		}
		Activity collect = open(new Intent(app, CollectActivity.class));
		ListView rooms = rows(collect, R.id.collect_room_listview, 2);
		View row = rooms.getAdapter().getView(0, null, rooms);
		assertEquals("标准间", ((TextView) row.findViewById(R.id.room_listview_name)).getText().toString());
		// Delaying list answers lets both tab clicks go out before either answer returns. The
		// count of 2 afterwards shows the room tab, selected last, still lists only its own 2
		// rooms whichever answer lands first.
		server.delayAnswers("collect/list", 200);
		click(collect, R.id.collect_menu_right_layout);
		click(collect, R.id.collect_menu_left_layout);
		Thread.sleep(1000);// both tabs' answers are in
		// Runs the queued main-thread work that delivers those delayed answers.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rooms.getAdapter().getCount());
		server.delayAnswers("collect/list", 0);
		// Answers go back to immediate before the pull-down refresh, which must reload the same 2
		// rooms and leave the refreshing state.
		pullDown((PullToRefreshScrollView) collect.findViewById(R.id.menu_pull_torefresh_scrollview));
		waitFor(() -> rooms.getAdapter().getCount() == 2
				&& !((PullToRefreshScrollView) collect.findViewById(R.id.menu_pull_torefresh_scrollview)).isRefreshing());
		for (int i = 0; i < 2; i++) {
			rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.room_listview_look).performClick();
			answerDialog("确定要取消收藏吗？", DialogInterface.BUTTON_POSITIVE);
			// Rows left after this cancel: 1 after the first pass, 0 after the second. At 0 the
			// list is replaced by the empty-tip layout, so visibility is checked instead of the
			// count.
			int left = 1 - i;
			waitFor(() -> left == 0 ? collect.findViewById(R.id.collect_list_none_layout).getVisibility() == View.VISIBLE
					: rooms.getAdapter().getCount() == left);
		}
		assertEquals("您暂时还没有客房收藏，可以去客房模块收藏一些您喜欢的客房哦~", text(collect, R.id.collect_list_none_tip));
		click(collect, R.id.collect_list_none_go);
		// The empty tip's go button carries type 2, the same value the favourites used for rooms.
		assertEquals(2, nextIntent().getIntExtra("type", 0));

		click(collect, R.id.collect_menu_right_layout);
		// Only 5 of the 6 dishes arrive at first; pulling up fetches the sixth together with the
		// end-of-data toast.
		ListView dishes = rows(collect, R.id.collect_food_listview, 5);
		pullUp((PullToRefreshScrollView) collect.findViewById(R.id.menu_pull_torefresh_scrollview));
		waitForToast("数据全部加载完毕");
		assertEquals(6, dishes.getAdapter().getCount());
		View dish = dishes.getAdapter().getView(0, null, dishes);
		assertEquals("武昌鱼", ((TextView) dish.findViewById(R.id.food_listview_name)).getText().toString());
		assertEquals("取消", ((TextView) dish.findViewById(R.id.food_listview_look)).getText().toString());
		dish.findViewById(R.id.food_listview_look).performClick();
		answerDialog("确定要取消收藏吗？", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> dishes.getAdapter().getCount() == 5);
		// With 5 dishes still listed, the empty tip stays hidden.
		assertEquals(View.GONE, collect.findViewById(R.id.collect_list_none_layout).getVisibility());
	}

	@Test
	public void cancellingWithAStaleLoginAsksToLogInAgain() throws Exception {
		logIn("13800138000", "hotel123");
		post("collect/save", "id", 1, "type", 2);
		Activity collect = open(new Intent(app, CollectActivity.class));
		ListView rooms = rows(collect, R.id.collect_room_listview, 1);
		// The token is overwritten only after the list has loaded, so only the cancel request
		// carries the bad token.
		app.mSharedPreferences.edit().putString("secrettoken", "stale").commit();
		rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.room_listview_look).performClick();
		answerDialog("确定要取消收藏吗？", DialogInterface.BUTTON_POSITIVE);
		waitForToast("认证失败");
		// A refused token must end on the login screen.
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}
}
