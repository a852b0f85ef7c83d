/*
 * Tests the logged-in main screen: the campaign pager loaded from the server, the settings it
 * saves to preferences, and tab switching with the back confirmation. It also covers the type
 * extra that picks a tab, and the call and large-image actions.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics lets the campaign image decode and the screenshot render real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppHarness {

	private ViewPager loadedCampaigns(Activity main) {
		ViewPager pager = main.findViewById(R.id.campaign_viewPager);
		// The pager is filled asynchronously, and the test server supplies three campaigns.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		return pager;
	}

	@Test
	public void theMainScreenShowsCampaignsAndItsTabsSwitch() throws Exception {
		Activity main = startLoggedIn("13800138000", "hotel123");
		ViewPager pager = loadedCampaigns(main);
		// The title is read from the last attached page rather than from a fixed page index.
		TextView title = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.campaign_viewpager_content);
		assertEquals("冬季温泉套餐，入住即送双人早餐", title.getText().toString());
		// Loading campaigns also stores the hotel phone and the room and food discounts; 0.9 is
		// the food discount the food order tests apply.
		assertEquals("02788886666", app.mSharedPreferences.getString("phone", null));
		assertEquals("0.8", app.mSharedPreferences.getString("roomDiscount", null));
		assertEquals("0.9", app.mSharedPreferences.getString("foodDiscount", null));
		ImageView image = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.campaign_viewpager_image);
		waitFor(() -> image.getDrawable() != null);
		screenshot(main, "main");
		((RadioButton) main.findViewById(R.id.tab_rb_mine)).setChecked(true);
		waitFor(() -> main.findViewById(R.id.mine_logout_tv) != null);
		// Switching tabs slides the red underline with a TranslateAnimation.
		assertTrue(main.findViewById(R.id.tab_menu_red_line).getAnimation() instanceof TranslateAnimation);
		main.onBackPressed();
		answerDialog("应用提示", DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void anErrorPageForTheCampaignsSaysSo() {
		server.answerErrorPage("activity/list");
		startLoggedIn("13800138000", "hotel123");
		waitForToast("数据加载失败，请检查网络后重试 ");
	}

	@Test
	public void theTypeExtraOpensItsTab() {
		logIn("13800138000", "hotel123");
		// Type 4 selects the mine tab, and finding its push checkbox shows that the tab's fragment
		// is attached.
		Activity main = open(new Intent(app, MainActivity.class).putExtra("type", 4));
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_mine)).isChecked());
		assertTrue(main.findViewById(R.id.mine_push_checkbox) != null);
	}

	@Test
	public void theCallButtonAsksThenDialsAndAnImageOpensLarge() {
		Activity main = startLoggedIn("13800138000", "hotel123");
		ViewPager pager = loadedCampaigns(main);
		click(main, R.id.campaign_call_btn);
		answerDialog("确定要拨打02788886666电话吗？", DialogInterface.BUTTON_POSITIVE);
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02788886666", dial.getDataString());
		pager.setCurrentItem(1);
		pager.getChildAt(pager.getChildCount() - 2).findViewById(R.id.campaign_viewpager_image).performClick();
		Intent large = nextIntent();
		// The large-image screen receives all campaign images joined by bars and opens at the
		// clicked page, index 1.
		assertEquals("campaign_spa.png|campaign_family.png|campaign_newyear.png", large.getStringExtra("images"));
		ViewPager images = open(large).findViewById(R.id.large_image_viewPager);
		assertEquals(3, images.getAdapter().getCount());
		assertEquals(1, images.getCurrentItem());
	}
}
