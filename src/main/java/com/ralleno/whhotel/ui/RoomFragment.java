/*
 * Shows a room list under an auto-rotating poster carousel, loading both from the server on worker
 * threads and handing each result to a Handler that updates the views on the main thread.
 * onCreateView starts the poster request, and its success message (4100) starts the first room
 * page request. That request's success message (4097) builds the carousel and the list adapter.
 * Pulling up from the end of the scroll view runs LoadMoreDataTask, which uses calculate to move
 * the start/limit window and then appends the next page. Failure codes 4098 (rooms) and 4101
 * (posters) read the reason text that the loaders store in fields just before they send the code.
 */
package com.ralleno.whhotel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseFragment;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.FoodItemData;
import com.ralleno.whhotel.model.PosterItemData;
import com.ralleno.whhotel.model.QueryFoodEntity;
import com.ralleno.whhotel.model.QuerySiteIdEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.ImageUtils;
import com.ralleno.whhotel.widget.AbListView;
import com.ralleno.whhotel.widget.AbViewPager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomFragment extends BaseFragment {
	private final String TAG = RoomFragment.class.getSimpleName();
	private AbViewPager viewPagerTuijian;
	/**
	 * One view per poster, created once in initAutoImage; its length is also the modulus that maps
	 * the pager's huge position range back to a poster and a dot index.
	 */
	private ImageView[] mImageViews;
	private ViewGroup group;
	private List<PosterItemData> postList = new ArrayList<PosterItemData>();
	/**
	 * Indicator dots, one per poster and indexed like mImageViews; at any time only the dot for
	 * the current poster has the focused background.
	 */
	private ImageView[] tips;

	private AbListView mListView;
	private RoomListAdater mAdater;
	private List<FoodItemData> listData = new ArrayList<FoodItemData>();
	/**
	 * Filled by the load-more request off the main thread, and copied into listData only in
	 * LoadMoreDataTask.onPostExecute.
	 */
	private List<FoodItemData> listDataMore = new ArrayList<FoodItemData>();

	/**
	 * limit and start are the page size and offset sent with every room list request. calculate
	 * and onResume rewrite them, and totalCount is taken from the first page's response.
	 */
	private int limit = 3;
	private int start = 0;
	private int totalCount = 0;

	private PullToRefreshScrollView menuPullMoreView = null;
	private LinearLayout mTopLayout = null;

	/**
	 * reason and roomreason are set by the loaders before they send 4101 or 4098, so the handler
	 * reads the message that belongs to that failure.
	 */
	private String reason = null;
	private String roomreason = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The Handler is created before any worker thread starts, so the loaders always have a
		// target for their result messages.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Carousel step: moves one page forward with animation and re-posts itself every
				// 3.5 s; the first post comes from initAutoImage and onStop removes any pending
				// one.
				case 1:
					int totalcount = mImageViews.length;
					int item = viewPagerTuijian.getCurrentItem();
					item++;
					if (item == totalcount)
						item = 0;
					viewPagerTuijian.setCurrentItem(item, true);//切换到下一个图片
					mHandler.sendEmptyMessageDelayed(1, 3500);
					break;
				// Runs after loadData has filled listData and totalCount.
				case 4097: // 房间列表成功
					
					CommonUtils.hideProgressDialog();
					initAutoImage();//轮播海报图和圆点
					
					mAdater = new RoomListAdater(listData, mContext, false, mApplication,mHandler);
					// More rows exist on the server than were loaded, so pulling from the end is
					// enabled; for example 3 rows loaded of a totalCount of 10 enables it, and 10
					// of 10 takes the else branch.
					if (mAdater.getCount() < totalCount) {
						menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					} else {
						LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						mParams.bottomMargin = 0;
						mListView.setLayoutParams(mParams);
					}
					mListView.setAdapter(mAdater);
					menuPullMoreView.setScrollingWhileRefreshingEnabled(true);
					menuPullMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

						@Override
						public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
							String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

							// The label only records when the user last pulled; the data itself is
							// fetched by LoadMoreDataTask.
							new LoadMoreDataTask().execute();
						}
					});
					break;

				case 4098:
					CommonUtils.hideProgressDialog();
					// On an authentication failure the user is sent to login, every activity is
					// closed and the shared preferences holding userId and the token are cleared.
					if (roomreason.equals("认证失败")) {
						CommonUtils.showToast(mContext, roomreason);
						startActivity(new Intent(mContext, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} else if (roomreason.equals("无法连接到服务器")) {
						Toast.makeText(mContext, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, " 失败原因  " + roomreason, Toast.LENGTH_SHORT).show();
					}
					break;
				// Posters are loaded, so the first room page is fetched now, on a new thread
				// because loadData blocks on the network call.
				case 4100: //图片加载成功
					new Thread(new Runnable() {
						@Override
						public void run() {
							loadData();

						}
					}).start();
					break;
				case 4101:
					CommonUtils.hideProgressDialog();
					if (reason.equals("认证失败")) {
						CommonUtils.showToast(mContext, reason);
						startActivity(new Intent(mContext, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} else if (reason.equals("无法连接到服务器")) {
						Toast.makeText(mContext, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, " 失败原因  " + reason, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
		View rootView = inflater.inflate(R.layout.fragment_room, container, false);
		viewPagerTuijian 	= (AbViewPager) rootView.findViewById(R.id.studio_detail_auto_viewPager);
		group 				= (ViewGroup) rootView.findViewById(R.id.viewGroup);
		mListView 			= (AbListView) rootView.findViewById(R.id.room_listview);
		menuPullMoreView 	= (PullToRefreshScrollView) rootView.findViewById(R.id.menu_pull_torefresh_scrollview);
		mTopLayout 			= (LinearLayout) rootView.findViewById(R.id.common_top_layout);
		mTopLayout.setFocusable(true);
		mTopLayout.setFocusableInTouchMode(true);
		//让顶端布局获得焦点
		mTopLayout.requestFocus();
		// The dialog stays up until the handler receives 4097, 4098 or 4101.
		CommonUtils.showProgreeDialog(mContext);
		// The poster request blocks on the network, so it runs off the main thread and reports
		// back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadPosterData();
			}
		}).start();

		viewPagerTuijian.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position) 
			{//圆点切换
				// position is a virtual pager index, so it is reduced modulo the poster count; for
				// example, with 3 posters, position 301 gives 301 % 3 = 1, which focuses dot 1.
				for(int i=0;i<tips.length;i++)
				{
					if(i == position % mImageViews.length){
						tips[i].setBackgroundResource(R.drawable.dot_focused);
					}else{
						tips[i].setBackgroundResource(R.drawable.dot_normal);
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}

		});
		return rootView;
	}

	/**
	 * 加载房间列表
	 */
	private void loadData() {
		// Clearing first makes a repeated call replace the list instead of appending to it.
		listData.clear();
		int responseCode = 0;
		// Each request carries the stored userId and token plus the current limit/start window.
		QueryFoodEntity entity = new QueryFoodEntity(1, mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null), limit, start);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.10/hotelclient/website/room/list", params);
		CommonUtils.L(TAG, result);

		try {
			JSONObject obj = new JSONObject(result);
			boolean success = obj.getBoolean("success");
			if (success) {
				// totalCount is only updated on this first-page path; the load-more path leaves it
				// unchanged.
				totalCount = obj.getInt("totalCount");
				String records = obj.getString("records");
				Type listType = new TypeToken<List<FoodItemData>>() {
				}.getType();
				List<FoodItemData> listVo = gson.fromJson((records), listType);
				listData.addAll(listVo);
				responseCode = 4097;
				mHandler.sendEmptyMessage(responseCode);
			} else {
				roomreason = obj.getString("reason");
				responseCode = 4098;
				mHandler.sendEmptyMessage(responseCode);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON failure, including a response that cannot be parsed, is reported to the
			// user as no connection.
			roomreason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4098);
		}

	}

	/**
	 * 加载房间列表更多数据
	 * @param mListDta
	 */
	private void loadData(List<FoodItemData> mListDta) {
		// On success this overload only fills the caller's list and sends no message;
		// LoadMoreDataTask.onPostExecute appends the rows.
		mListDta.clear();
		int responseCode = 0;
		QueryFoodEntity entity = new QueryFoodEntity(1, mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null), limit, start);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.10/hotelclient/website/room/list", params);
		CommonUtils.L(TAG, result);

		try {
			JSONObject obj = new JSONObject(result);
			boolean success = obj.getBoolean("success");
			if (success) {
				String records = obj.getString("records");
				Type listType = new TypeToken<List<FoodItemData>>() {
				}.getType();
				List<FoodItemData> listVo = gson.fromJson((records), listType);
				mListDta.addAll(listVo);
			} else {
				roomreason = obj.getString("reason");
				responseCode = 4098;
				mHandler.sendEmptyMessage(responseCode);
			}

		} catch (JSONException e) {
			// After a parse failure the list stays empty, so the later append adds nothing.
			e.printStackTrace();
		}

	}


	/**
	 * 加载海报图数据
	 */
	private void loadPosterData() {
		int responseCode = 0;
		postList.clear();
		QuerySiteIdEntity entity = new QuerySiteIdEntity(1, mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.10/hotelclient/website/poster/list", params);
		CommonUtils.L(TAG, result);

		try {
			JSONObject obj = new JSONObject(result);
			boolean success = obj.getBoolean("success");
			if (success) {
				String records = obj.getString("records");
				Type listType = new TypeToken<List<PosterItemData>>() {
				}.getType();
				List<PosterItemData> listVo = gson.fromJson((records), listType);
				postList.addAll(listVo);
				// 4100 chains straight into the room list load.
				responseCode = 4100;
				mHandler.sendEmptyMessage(responseCode);
			} else {
				reason = obj.getString("reason");
				responseCode = 4101;
				mHandler.sendEmptyMessage(responseCode);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			reason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4101);
		}

	}

	/**
	 * 初始化圆点和图片
	 */
	private void initAutoImage(){
		// Both arrays are sized to the poster count; with no posters both are empty and TopAdapter
		// reports zero pages.
		mImageViews = new ImageView[postList.size()];
		// The first carousel step comes after 2 s; each later step is re-posted 3.5 s apart by the
		// handler.
		mHandler.sendEmptyMessageDelayed(1, 2000);
		tips = new ImageView[postList.size()];
		for(int i=0;i<tips.length;i++){
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(10,10));
			tips[i] = imageView;
			if(i == 0){
				tips[i].setBackgroundResource(R.drawable.dot_focused);
			}else{
				tips[i].setBackgroundResource(R.drawable.dot_normal);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			group.addView(imageView, layoutParams);
		}
		for(int i=0;i<mImageViews.length;i++){

			ImageView imageView = new ImageView(mContext);
			mImageViews[i] = imageView;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(postList.get(i).getImage()), imageView);
		}
		viewPagerTuijian.setAdapter(new TopAdapter());
		// Starting at length × 100 lets the user swipe backwards as well; for example 4 posters
		// start at 400, and 400 % 4 = 0 shows the first poster, matching the initially focused dot
		// 0.
		viewPagerTuijian.setCurrentItem((mImageViews.length)*100);


	}
	/**
	 * 海报图轮播适配器
	 */
	public class TopAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages make the carousel effectively endless, while zero posters
			// give zero pages.
			return mImageViews.length == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Nothing is removed, because the same few ImageViews are shared by every position with
		 * the same remainder.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

		}

		/**
		 * addView throws IllegalStateException when the shared view already has a parent; the
		 * catch ignores it, so an attached view simply stays where it is.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try{
				((ViewPager)container).addView(mImageViews[position % mImageViews.length] ,0);
			}catch(Exception e){}

			return mImageViews[position % mImageViews.length] ;
		}
	}


	private class LoadMoreDataTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... paramss) {
			// Loads only when the user pulled from the end; any other mode returns without
			// fetching.
			if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				listDataMore.clear();
				// calculate must run before loadData so the request uses the advanced window.
				calculate();
				loadData(listDataMore);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Appended on the main thread because the adapter reads listData directly.
			listData.addAll(listDataMore);// 在UI线程修改列表数据
			mAdater.notifyDataSetChanged();
			// Scrolls to the row just after the previous page's offset.
			mListView.setSelection(start + 1);
			mListView.invalidate();
			// Once the adapter holds at least totalCount rows, pulling is disabled; otherwise it
			// stays enabled for the next page.
			if (totalCount <= mAdater.getCount()) {
				if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					CommonUtils.showToast(mContext, "数据全部加载完毕");
					menuPullMoreView.onRefreshComplete();
				}
				menuPullMoreView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else
				menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

			menuPullMoreView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	private void calculate() {
		int num = mAdater.getCount();
		// Example: with totalCount 10 and limit 3, 3 loaded rows give 6 < 10, so start = 3; 9
		// loaded rows give 12 ≥ 10, so start = 9 and limit = 1, requesting only the last row.
		if (limit + num < totalCount) {
			start = num;
		} else {
			start = num;
			limit = totalCount - num;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Folds the offset into the page size so a later full load asks for everything already
		// shown; for example, start 3 and limit 3 become limit 6 and start 0.
		limit = start + limit;
		start = 0;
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

			// Stops the carousel loop; message 1 is only ever posted once initAutoImage has
			// created the image views.
			mHandler.removeMessages(1);
		}
	}
}
