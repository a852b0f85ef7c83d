/*
 * Shows the detail page for one food item or hotel room described by the launching Intent, with an
 * image carousel, prices, a description and a favourite toggle. onCreate reads the extras, lays
 * the page out by type (1 food, 2 room), starts a background query of the favourite state and
 * wires the tap handlers. Network calls run off the main thread and report back only through
 * mHandler messages. The failure text is stored in a reason field before the message is sent, so
 * the handler reads it on the UI thread. The carousel advances itself through message 1, which
 * onResume schedules and onStop removes.
 */
package com.ralleno.whhotel.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.QueryCollectEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.ImageUtils;
import com.ralleno.whhotel.utils.StringUtils;
import com.ralleno.whhotel.widget.AbViewPager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间,美食详情
 */
public class DetailRoomOrFoodActivity extends BaseActivity {
	/**
	 * Tag for log lines, also used as the analytics page name in onResume and onPause.
	 */
	private final String TAG = DetailRoomOrFoodActivity.class.getSimpleName();
	private TextView mBackTV;
	private TextView mContentTV;
	private TextView mFoodPriceTV;
	private TextView mTitleTV, mIntroduceTV, mRoomDiscountPriceTV, mRoomOriginalPriceTV;
	private WebView mWebView;
	private Button mBookBtn;
	private ImageView mCollectIV,mSingleIV;
	private AbViewPager viewPager;
	private ImageView[] mImageViews,tips;
	private ViewGroup group;
	/**
	 * 1 means food and 2 means room, read from the "type" extra with default 1; it is also sent in
	 * every favourite request.
	 */
	private int type=0;
	private String images = null;
	private String content = null;
	private String titleStr = null;
	private String Price;
	private int detailId = 0;
	/**
	 * Built only when images contains "|"; otherwise it stays null, and so does mImageViews, which
	 * the lifecycle methods check before touching the carousel.
	 */
	private String[] imageArr = null;
	private int isCollect = 0;//0没收藏，1已收藏
	private boolean isCollectTapped = false;//a tap decides isCollect, not a later check answer
	private RelativeLayout mRoomPriceLayout = null;
	private FrameLayout mImagesLayout = null;
	/**
	 * Failure texts written by CheckCollect, CancelCollect and AddCollect just before they send
	 * the matching failure message.
	 */
	private String reason = null;
	private String cancelreason = null;
	private String addreason = null;
	/**
	 * Favourite result codes, kept apart from 1 (carousel tick), 4097 and 4098 (query results) so
	 * one handler can tell them all apart.
	 */
	private static final int CANCEL_COLLECT_FAILURE = 101;
	private static final int CANCEL_COLLECT_SUCCESS = 102;
	private static final int ADD_COLLECT_FAILURE = 103;
	private static final int ADD_COLLECT_SUCCESS = 104;
	/**
	 * Store price from the "bookprice" extra, shown struck through beside the discount price for
	 * rooms.
	 */
	private String bookprice=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_detail);
		// Built on the UI thread, so every case below runs there even though the messages are sent
		// from worker threads.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Wraps to the first page; with 3 images and current item 2, nextItem is 0.
					// The case then reposts itself every 3.5 s until removeMessages(1) runs.
					int totalcount = mImageViews.length;
					int currentItem = viewPager.getCurrentItem();
					int nextItem = (currentItem + 1 == totalcount ? 0: (currentItem + 1));
					viewPager.setCurrentItem(nextItem, true);
					sendEmptyMessageDelayed(1, 3500);
					break;
				case 4097://查询收藏成功
					// Once the user has tapped, the tap's value stands; a query answer that
					// arrives later is dropped so it cannot overwrite it.
					if(isCollectTapped){
						break;
					}
					// arg1 carries the server's "flag"; only 1 shows the filled icon.
					isCollect = msg.arg1;
					if(isCollect == 1){
						mCollectIV.setImageResource(R.drawable.collect_yes);
					}else{
						mCollectIV.setImageResource(R.drawable.collect_no);
					}
					break;
					
				case CANCEL_COLLECT_FAILURE:
					CommonUtils.hideProgressDialog();
					// The tap set isCollect to 0 ahead of the request, so failure restores 1 and
					// the next tap tries cancelling again; the icon was never changed.
					isCollect = 1;
					// The authentication-failure reason sends the user to login, closes all
					// activities and clears the saved preferences, including userId and token. The
					// connection text set on parse errors gets a network toast instead.
					if(cancelreason.equals("认证失败")){
						CommonUtils.showToast(DetailRoomOrFoodActivity.this, cancelreason);
						startActivity(new Intent(DetailRoomOrFoodActivity.this, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					}else if(cancelreason.equals("无法连接到服务器")){
						Toast.makeText(DetailRoomOrFoodActivity.this, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(DetailRoomOrFoodActivity.this, " 失败原因  "+cancelreason, Toast.LENGTH_SHORT).show();
					}
					break;
				// Query failure leaves isCollect at 0 and the icon unchanged.
				case 4098://查询收藏失败
					if(reason.equals("认证失败")){
						CommonUtils.showToast(DetailRoomOrFoodActivity.this, reason);
						startActivity(new Intent(DetailRoomOrFoodActivity.this, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					}else if(reason.equals("无法连接到服务器")){
						Toast.makeText(DetailRoomOrFoodActivity.this, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(DetailRoomOrFoodActivity.this, " 失败原因  "+reason, Toast.LENGTH_SHORT).show();
					}
					break;
					
				// isCollect was already set to 0 by the tap, so only the icon and toast change
				// here.
				case CANCEL_COLLECT_SUCCESS:
					CommonUtils.hideProgressDialog();
					mCollectIV.setImageResource(R.drawable.collect_no);
					CommonUtils.showToast(DetailRoomOrFoodActivity.this, "取消收藏");
					break;
					
				case ADD_COLLECT_SUCCESS:
					CommonUtils.hideProgressDialog();
					mCollectIV.setImageResource(R.drawable.collect_yes);
					CommonUtils.showToast(DetailRoomOrFoodActivity.this, "已收藏");
					break;
				
				case ADD_COLLECT_FAILURE:
					CommonUtils.hideProgressDialog();
					// Reverts the 1 set by the tap. The connection text is shown through the
					// generic toast here, with no separate network message.
					isCollect = 0;
					if(addreason.equals("认证失败")){
						CommonUtils.showToast(DetailRoomOrFoodActivity.this, addreason);
						startActivity(new Intent(DetailRoomOrFoodActivity.this, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					}else{
						CommonUtils.showToast(DetailRoomOrFoodActivity.this, " 失败原因 "+addreason);
					}
					break;
					
				default:
					break;
				}
			}
		};
		viewPager = (AbViewPager) findViewById(R.id.detail_auto_viewPager);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		mBackTV = (TextView) findViewById(R.id.common_back_tv);
		mTitleTV = (TextView) findViewById(R.id.detail_top_title);
		mContentTV = (TextView) findViewById(R.id.detail_content_tv);
		mIntroduceTV = (TextView) findViewById(R.id.detail_introduce);
		mSingleIV = (ImageView) findViewById(R.id.detail_single_iv);
		mCollectIV = (ImageView) findViewById(R.id.detail_collect_tv);
		mBookBtn = (Button) findViewById(R.id.detail_book_btn);
		mRoomDiscountPriceTV = (TextView) findViewById(R.id.detail_price);
		mRoomOriginalPriceTV = (TextView) findViewById(R.id.detail_room_price);
		mFoodPriceTV = (TextView) findViewById(R.id.detail_food_price);
		mRoomPriceLayout = (RelativeLayout) findViewById(R.id.detail_room_price_layout);
		mImagesLayout = (FrameLayout) findViewById(R.id.viewpager_auto_layout);
		mWebView = (WebView) findViewById(R.id.detail_content_webview);
		// Extras: id defaults to 0 and type to 1, so a missing type is treated as food.
		detailId = this.getIntent().getIntExtra("id", 0);
		type = this.getIntent().getIntExtra("type", 1);
		images = this.getIntent().getStringExtra("images");
		content = this.getIntent().getStringExtra("content");
		titleStr = this.getIntent().getStringExtra("name");
		Price = this.getIntent().getStringExtra("price");
		bookprice = this.getIntent().getStringExtra("bookprice");
		CommonUtils.L(TAG, "price=="+Price);
		// CheckCollect blocks on HTTP, so it runs on its own thread. Its answer can arrive after a
		// tap, which is why isCollectTapped exists.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CheckCollect();
			}
		}).start();
		if(type==1){//food
			mContentTV.setVisibility(View.GONE);
			mRoomPriceLayout.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mFoodPriceTV.setVisibility(View.VISIBLE);
			// Food content is HTML rendered in the WebView with no base URL.
			mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			mIntroduceTV.setText("菜品详情：");
			mBookBtn.setVisibility(View.GONE);
			mFoodPriceTV.setText("菜品价格：\u00a5"+Price);
		}else if(type==2){//room
			mRoomPriceLayout.setVisibility(View.VISIBLE);
			mContentTV.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			mFoodPriceTV.setVisibility(View.GONE);
			mIntroduceTV.setText("房间详情：");
			mRoomDiscountPriceTV.setText("优惠价：\u00a5"+Price);
			mRoomOriginalPriceTV.setText("门店价：\u00a5"+bookprice);
			// setFlags replaces the paint's flags with strike-through only.
			mRoomOriginalPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			if(!StringUtils.isBlank(content)){
				// Newlines become <br> because Html.fromHtml folds plain newlines into spaces; for
				// example, "a\nb" then shows on two lines.
				CharSequence test = Html.fromHtml(content.replace("\n", "<br>"));
				mContentTV.setText(test);
			}
		}
		
		if(!StringUtils.isBlank(titleStr)){
			mTitleTV.setText(titleStr);
		}
		// A "|"-separated list fills the carousel, and anything else loads one image. For example,
		// "a.jpg|b.jpg" gives two pages and two dots.
		if(!StringUtils.isBlank(images)){//加载轮播图片
			if (images.contains("|")) {
				mSingleIV.setVisibility(View.GONE);
				mImagesLayout.setVisibility(View.VISIBLE);
				imageArr = images.split("\\|");
				initAutoImage();
			} else {
				mSingleIV.setVisibility(View.VISIBLE);
				mImagesLayout.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(images),mSingleIV);
			}
		}
		 
		//返回
		mBackTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//收藏
		mCollectIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the flip so a query answer still in flight is ignored.
				isCollectTapped = true;
				// isCollect is flipped before the request so it holds the intended state; the
				// failure cases in the handler revert it.
				if(isCollect==1){//取消收藏
					isCollect = 0;
					new CancelCollectDataTask().execute();
				}else{//添加收藏
					isCollect = 1;
					new AddCollectDataTask().execute();
				}
			}
		});
		//预定
		mBookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is hidden for food, so this only runs for rooms; the detail id is
				// passed as roomId.
				startActivity(new Intent(DetailRoomOrFoodActivity.this, RoomBookActivity.class)
				                           .putExtra("name", titleStr)
				                           .putExtra("roomPrice", Price)
				                           .putExtra("roomId", detailId));
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < tips.length; i++) {
					// position % mImageViews.length maps a page to its dot. The adapter's count
					// equals that length, so the index passes through unchanged.
					if (i == position % mImageViews.length) {
						tips[i].setBackgroundResource(R.drawable.dot_focused);
					} else {
						tips[i].setBackgroundResource(R.drawable.dot_normal);
					}
				}
			}
			@Override
			public void onPageScrolled(int positon, float olpha, int scrollPx) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
	}
	
	/**
	 * Builds the request from the detail id, type, the saved userId (default 0) and token, and
	 * posts it as JSON. A success answer sends 4097 with the flag; otherwise the reason is sent
	 * with 4098. A response that is not valid JSON is reported as the connection text. It must not
	 * run on the UI thread.
	 */
	private void CheckCollect(){
		QueryCollectEntity queryCollectEntity = new QueryCollectEntity(1,detailId,type,mApplication.mSharedPreferences.getInt("userId",0),mApplication.mSharedPreferences.getString("secrettoken",null));
		Gson gson = new Gson();
		String param = gson.toJson(queryCollectEntity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/collect/check", param);
		CommonUtils.L(TAG, "add--" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				mHandler.obtainMessage(4097, jsonObject.getInt("flag"), 0).sendToTarget();
			}else{
				reason = jsonObject.getString("reason");
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			reason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4098);
		}
	}
	
	/**
	 * Same request shape as CheckCollect but posted to the save endpoint; called only from
	 * AddCollectDataTask.doInBackground.
	 */
	private void AddCollect(){
		QueryCollectEntity queryCollectEntity = new QueryCollectEntity(1,detailId,type,mApplication.mSharedPreferences.getInt("userId",0),mApplication.mSharedPreferences.getString("secrettoken",null));
		Gson gson = new Gson();
		String param = gson.toJson(queryCollectEntity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/collect/save", param);
		CommonUtils.L(TAG, "add--" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				mHandler.sendEmptyMessage(ADD_COLLECT_SUCCESS);
			}else{
				addreason = jsonObject.getString("reason");
				mHandler.sendEmptyMessage(ADD_COLLECT_FAILURE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			addreason = "无法连接到服务器";
			mHandler.sendEmptyMessage(ADD_COLLECT_FAILURE);
		}
	}
	
	/**
	 * Same request shape again, posted to the cancel endpoint; called only from
	 * CancelCollectDataTask.doInBackground.
	 */
	private void CancelCollect(){
		QueryCollectEntity queryCollectEntity = new QueryCollectEntity(1,detailId,type,mApplication.mSharedPreferences.getInt("userId",0),mApplication.mSharedPreferences.getString("secrettoken",null));
		Gson gson = new Gson();
		String param = gson.toJson(queryCollectEntity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/collect/cancel", param);
		CommonUtils.L(TAG, "cancel--" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				mHandler.sendEmptyMessage(CANCEL_COLLECT_SUCCESS);
			}else{
				cancelreason = jsonObject.getString("reason");
				mHandler.sendEmptyMessage(CANCEL_COLLECT_FAILURE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cancelreason = "无法连接到服务器";
			mHandler.sendEmptyMessage(CANCEL_COLLECT_FAILURE);
		}
	}
	/**
	 * 初始化轮播图片
	 */
	private void initAutoImage() {
		// Both arrays have the same length, so a dot's index always matches its page's index.
		mImageViews = new ImageView[imageArr.length];
		tips = new ImageView[imageArr.length];
		for (int i = 0; i < tips.length; i++) {
			ImageView imgView = new ImageView(this);
			// addView below replaces these params with wrap-content ones carrying 5 px side
			// margins.
			imgView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
			tips[i] = imgView;
			// The first dot starts focused to match page 0.
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.dot_normal);
			}
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			group.addView(imgView, layoutParams);
		}

		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			// 设置每个ImageView的scale格式
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
            ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(imageArr[i]),imageView);
            
		}
		// Set last because getCount reads mImageViews.length, which must be filled first.
		viewPager.setAdapter(new TopAdapter());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		// With no carousel (no images or a single one) there is nothing to rotate.
		if (mImageViews == null || mImageViews.length == 0) {
		} else {
			CommonUtils.L(TAG, "onresume2.");
			// Removing first keeps repeated resumes from stacking ticks; the first advance comes
			// after 2 s.
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, 2000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onStop() {
		super.onStop();
		CommonUtils.L(TAG, "onStop1.");
		if (mImageViews == null || mImageViews.length == 0) {
		} else {
			CommonUtils.L(TAG, "onStop2.");
			// Stops the self-reposting tick while the page is hidden.
			mHandler.removeMessages(1);
		}
	}
	/**
	 * Shows the progress dialog on the UI thread, then runs AddCollect in the background. The
	 * handler's result cases hide the dialog, so onPostExecute does nothing.
	 */
	private class AddCollectDataTask extends AsyncTask<Integer, Integer, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgreeDialog(DetailRoomOrFoodActivity.this);
		}

		@Override
		protected Void doInBackground(Integer... arg0) {
			AddCollect();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}	
	}
	
	/**
	 * The cancel counterpart of AddCollectDataTask; its dialog is likewise hidden by the handler.
	 */
	private class CancelCollectDataTask extends AsyncTask<Integer, Integer, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgreeDialog(DetailRoomOrFoodActivity.this);
		}

		@Override
		protected Void doInBackground(Integer... arg0) {
			CancelCollect();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}	
	}
	/**
	 * Serves the prebuilt mImageViews as pages. destroyItem removes nothing, so views stay
	 * attached.
	 */
	public class TopAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per image; the carousel tick wraps at this count.
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own ImageView.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		/**
		 * 载入图片
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			// addView throws if the view already has a parent; the catch ignores that, and the
			// same view is returned either way.
			try {
				((ViewPager) container).addView(mImageViews[position], 0);
			} catch (Exception e) {
			}
			return mImageViews[position];
		}
	}

	
}
