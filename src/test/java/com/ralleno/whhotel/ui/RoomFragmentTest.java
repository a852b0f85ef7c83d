/*
 * Drives the room tab and the room detail screen. It covers the poster pager and its dots, a room
 * list that loads three rows and the rest on a pull up, error-page toasts for both requests, and
 * the favourite heart. The heart is checked two ways, by the drawable resource it came from and by
 * a drawn pixel, so both the image chosen and what is drawn must follow the favourite state.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class RoomFragmentTest extends AppHarness {



	private int heart(Activity detail) {
		// Gives the resource id the heart's drawable was created from; in these tests that is
		// collect_no or collect_yes.
		return shadowOf(((ImageView) detail.findViewById(R.id.detail_collect_tv)).getDrawable()).getCreatedFromResId();
	}

	/** The colour at the heart's centre; the title bar's colour behind it would hide it. */
	private int heartColour(Activity detail) {
		Bitmap heart = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.detail_collect_tv)).getDrawable()).getBitmap();
		// Pixel values are only real under native graphics, which is why the test that calls this
		// runs in that mode.
		return heart.getPixel(heart.getWidth() / 2, heart.getHeight() / 2);
	}

	@Test
	public void postersTurnAndRoomsLoadThreeThenTheRestOnAPullUp() {
		Activity main = mainTab(R.id.tab_rb_room);
		ListView list = rows(main, R.id.room_listview, 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("标准间", text(row, R.id.room_listview_name));
		assertEquals("¥288", text(row, R.id.room_listview_price));
		assertEquals("¥388", text(row, R.id.room_listview_delete_price));
		TextView storePrice = row.findViewById(R.id.room_listview_delete_price);
		// The store price is drawn struck through beside the lower offer price.
		assertTrue((storePrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		ViewPager posters = main.findViewById(R.id.studio_detail_auto_viewPager);
		int first = posters.getCurrentItem();
		// The pager turns on its own, so waiting for the next item checks that automatic turn.
		waitFor(() -> posters.getCurrentItem() == first + 1);
		pullUp((PullToRefreshScrollView) main.findViewById(R.id.menu_pull_torefresh_scrollview));
		waitForToast("数据全部加载完毕");
		// The first page shows three rooms, and the pull up adds the last one, four in all.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void withoutPostersTheRoomsStillShow() {
		server.clearPosters();
		Activity main = mainTab(R.id.tab_rb_room);
		rows(main, R.id.room_listview, 3);
		// Idling four seconds of main-looper time gives the automatic turn time to run against an
		// empty pager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, ((ViewPager) main.findViewById(R.id.studio_detail_auto_viewPager)).getAdapter().getCount());
	}

	@Test
	public void anErrorPageForThePostersOrTheRoomsSaysSo() {
		server.answerErrorPage("poster/list");
		Activity main = mainTab(R.id.tab_rb_room);
		waitForToast("数据加载失败，请检查网络后重试 ");
		server.answerNormally();
		server.answerErrorPage("room/list");
		// Resetting the toasts keeps the earlier, identical toast from satisfying the second wait.
		ShadowToast.reset();
		// Leaving the tab and coming back makes the room tab load again, and this time it hits the
		// room list error page.
		click(main, R.id.tab_rb_food);
		click(main, R.id.tab_rb_room);
		waitForToast("数据加载失败，请检查网络后重试 ");
	}

	@Test
	public void aFailedFavouriteSaysSoAndTheNextTapTriesAgain() {
		ListView list = rows(mainTab(R.id.tab_rb_room), R.id.room_listview, 3);
		list.getAdapter().getView(0, null, list).findViewById(R.id.room_listview_look).performClick();
		Activity detail = next();
		waitFor(() -> heart(detail) == R.drawable.collect_no);
		server.answerErrorPage("collect/save");
		click(detail, R.id.detail_collect_tv);
		// The failed tap leaves the heart unmarked, so the second tap saves the favourite rather
		// than removing it.
		waitForToast(" 失败原因 无法连接到服务器");
		server.answerNormally();
		click(detail, R.id.detail_collect_tv);
		waitForToast("已收藏");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRoomsDetailShowsItsPicturesAndTheHeartKeepsTheFavourite() {
		ListView list = rows(mainTab(R.id.tab_rb_room), R.id.room_listview, 3);
		list.getAdapter().getView(0, null, list).findViewById(R.id.room_listview_look).performClick();
		Activity detail = next();
		assertEquals("标准间", ((TextView) detail.findViewById(R.id.detail_top_title)).getText().toString());
		assertEquals("优惠价：¥288", ((TextView) detail.findViewById(R.id.detail_price)).getText().toString());
		assertEquals("门店价：¥388", ((TextView) detail.findViewById(R.id.detail_room_price)).getText().toString());
		assertEquals("双床，25平方米，含早餐", ((TextView) detail.findViewById(R.id.detail_content_tv)).getText().toString().trim());
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.detail_auto_viewPager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.viewGroup)).getChildCount());
		waitFor(() -> heart(detail) == R.drawable.collect_no);
		click(detail, R.id.detail_collect_tv);
		waitForToast("已收藏");
		assertEquals(R.drawable.collect_yes, heart(detail));
		int marked = heartColour(detail);
		// The marked heart's centre must differ from the title bar colour behind it, so that the
		// change can be seen.
		assertNotEquals(((ColorDrawable) ((View) detail.findViewById(R.id.detail_collect_tv).getParent()).getBackground()).getColor(), marked);

		// Opening the same room through its image, not the look button, must still show the saved
		// favourite.
		list.getAdapter().getView(0, null, list).findViewById(R.id.room_listview_image).performClick();
		Activity again = next();
		waitFor(() -> heart(again) == R.drawable.collect_yes);
		click(again, R.id.detail_collect_tv);
		waitForToast("取消收藏");
		assertEquals(R.drawable.collect_no, heart(again));
		// Cancelling the favourite must change the drawn colour as well, not only the resource.
		assertNotEquals(marked, heartColour(again));

		list.getAdapter().getView(1, null, list).findViewById(R.id.room_listview_look).performClick();
		Activity single = next();
		// Row 1 has a single picture, so its detail screen shows one image instead of the pager.
		assertEquals(View.VISIBLE, single.findViewById(R.id.detail_single_iv).getVisibility());
		assertEquals(View.GONE, single.findViewById(R.id.viewpager_auto_layout).getVisibility());
	}
}
