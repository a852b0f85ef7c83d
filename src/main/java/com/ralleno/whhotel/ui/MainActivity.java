/*
 * Hosts the app's five bottom tabs: a FragmentTabHost swaps fragments in the content area, a
 * RadioGroup serves as the tab bar, and a red underline image slides under the chosen button. Two
 * listeners keep these in step: checking a button selects the tab with the same tag, and a tab
 * change checks the matching button, which then animates the underline. The activity registers
 * with AppManager, asks before exiting on back, and reports resume and pause to MobclickAgent.
 */
package com.ralleno.whhotel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.Constants;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity {

	public static final String SHOW_OF_CAMPAIGN_TAG = "campaign";
	public static final String SHOW_OF_FOOD_TAG = "food";
	public static final String SHOW_OF_ROOM_TAG = "room";
	public static final String SHOW_OF_WALLET_TAG = "wallet";
	public static final String SHOW_OF_MINE_TAG = "mine";

	private FragmentTabHost mFragmentTabhost;
	private RadioGroup mRadioGroup;
	private RadioButton campaignBtn, foodBtn, roomBtn, walletBtn, mineBtn;
	private ImageView mRedlineIV;
	/**
	 * Left edges of the underline in pixels: currentX is where it rests, and preX is where the
	 * latest slide started.
	 */
	private float currentX = 0, preX = 0;
	private int type = 1;// 启动时显示的标签页下标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.getInstance().addActivity(this);
		mFragmentTabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mRadioGroup = (RadioGroup) findViewById(R.id.tab_rg_menu);
		campaignBtn = (RadioButton) findViewById(R.id.tab_rb_campaign);
		foodBtn = (RadioButton) findViewById(R.id.tab_rb_food);
		roomBtn = (RadioButton) findViewById(R.id.tab_rb_room);
		walletBtn = (RadioButton) findViewById(R.id.tab_rb_wallet);
		mineBtn = (RadioButton) findViewById(R.id.tab_rb_mine);
		mRedlineIV = (ImageView) findViewById(R.id.tab_menu_red_line);

		// Sizes the underline to one fifth of the screen width so it spans exactly one button; a
		// 1080-pixel screen gives 216 pixels.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				Constants.SCREEN_WIDTH / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
		mRedlineIV.setLayoutParams(param);

		mFragmentTabhost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		TabHost.TabSpec tabSpec0 = mFragmentTabhost.newTabSpec(
				SHOW_OF_CAMPAIGN_TAG).setIndicator("0");
		TabHost.TabSpec tabSpec1 = mFragmentTabhost.newTabSpec(
				SHOW_OF_FOOD_TAG).setIndicator("1");
		TabHost.TabSpec tabSpec2 = mFragmentTabhost.newTabSpec(
				SHOW_OF_ROOM_TAG).setIndicator("2");
		TabHost.TabSpec tabSpec3 = mFragmentTabhost.newTabSpec(
				SHOW_OF_WALLET_TAG).setIndicator("3");
		TabHost.TabSpec tabSpec4 = mFragmentTabhost.newTabSpec(
				SHOW_OF_MINE_TAG).setIndicator("4");

		// The order of addTab fixes tab indexes 0 to 4, which setCurrentTab(type) relies on and
		// which match the underline slots below.
		mFragmentTabhost.addTab(tabSpec0, CampaignFragment.class, null);
		mFragmentTabhost.addTab(tabSpec1, FoodFragment.class, null);
		mFragmentTabhost.addTab(tabSpec2, RoomFragment.class, null);
		mFragmentTabhost.addTab(tabSpec3, WalletFragment.class, null);
		mFragmentTabhost.addTab(tabSpec4, MineFragment.class, null);

		type = getIntent().getIntExtra("type", 0);

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int id) {

						// Each case saves the old position and moves the target to the button's
						// slot, which is its index times one fifth of the screen; wallet on a
						// 1080-pixel screen gives 3*1080/5 = 648.
						switch (id) {
						case R.id.tab_rb_campaign:
							preX = currentX;
							currentX = 0;
							mFragmentTabhost.setCurrentTabByTag(SHOW_OF_CAMPAIGN_TAG);
							break;
						case R.id.tab_rb_food:
							preX = currentX;
							currentX = Constants.SCREEN_WIDTH * 1 / 5;
							mFragmentTabhost.setCurrentTabByTag(SHOW_OF_FOOD_TAG);
							break;
						case R.id.tab_rb_room:
							preX = currentX;
							currentX = Constants.SCREEN_WIDTH * 2 / 5;
							mFragmentTabhost.setCurrentTabByTag(SHOW_OF_ROOM_TAG);
							break;
						case R.id.tab_rb_wallet:
							preX = currentX;
							currentX = Constants.SCREEN_WIDTH * 3 / 5;
							mFragmentTabhost.setCurrentTabByTag(SHOW_OF_WALLET_TAG);
							break;
						case R.id.tab_rb_mine:
							preX = currentX;
							currentX = Constants.SCREEN_WIDTH * 4 / 5;
							mFragmentTabhost.setCurrentTabByTag(SHOW_OF_MINE_TAG);
							break;
						default:
							break;
						}

						// Slides from the previous slot to the new one over 400 ms; fillAfter
						// keeps the image at the end, since a view animation does not move the
						// view's layout.
						Animation translateAnimation = new TranslateAnimation(
								preX, currentX, 0, 0);
						translateAnimation.setFillAfter(true);
						translateAnimation.setDuration(400);
						mRedlineIV.setAnimation(translateAnimation);

					}
				});
		// Mirrors tab changes onto the radio buttons so a tab chosen in code also highlights its
		// button and moves the underline. Checking a button that is already checked fires nothing,
		// so the two listeners do not loop.
		mFragmentTabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tab) {

				if (tab.equals(SHOW_OF_CAMPAIGN_TAG)) {
					campaignBtn.setChecked(true);
				} else if (tab.equals(SHOW_OF_FOOD_TAG)) {
					foodBtn.setChecked(true);
				} else if (tab.equals(SHOW_OF_ROOM_TAG)) {
					roomBtn.setChecked(true);
				} else if (tab.equals(SHOW_OF_WALLET_TAG)) {
					walletBtn.setChecked(true);
				} else if (tab.equals(SHOW_OF_MINE_TAG)) {
					mineBtn.setChecked(true);
				}

			}
		});

		// Comes after both listeners are attached, so opening a tab other than the current one
		// also updates the buttons and underline.
		mFragmentTabhost.setCurrentTab(type);
		CommonUtils.L("Jpush_Id", JPushInterface.getRegistrationID(this));
	}

	@Override
	public void onBackPressed() {
		// Back is fully taken over, because super is not called: the app exits through AppManager
		// only on confirm, and cancel just dismisses the dialog.
		new AlertDialog.Builder(this)
				.setTitle("应用提示")
				.setMessage(
						"确定要退出" + getResources().getString(R.string.app_name)
								+ "客户端吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppManager.getInstance().AppExit(MainActivity.this);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
