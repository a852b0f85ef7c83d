/*
 * Shows the signed-in user's saved rooms and dishes in two tabs that share one pull-to-refresh
 * scroll view, fetching pages from the server's collect list endpoint. Each load runs the blocking
 * HTTP call on a worker thread, which posts results to the handler built in onCreate; only that
 * handler and LoadMoreDataTask.onPostExecute touch the adapters and views on the UI thread. The
 * fields type, start, limit and totalCount are shared between threads and decide which tab is
 * requested and which slice of rows is asked for. Pull gestures go through LoadMoreDataTask, which
 * reloads the first page or appends the next one.
 */
package com.ralleno.whhotel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.FoodItemData;
import com.ralleno.whhotel.model.QueryCollectListEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.widget.AbListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends BaseActivity {
	private final String TAG = CollectActivity.class.getSimpleName();

	private TextView mBackTV;
	private ImageView mLeftMenuIV;
	private TextView mLeftMenuTV;
	private RelativeLayout mLeftMenu;
	private ImageView mRightMenuIV;
	private TextView mRightMenuTV;
	private RelativeLayout mRightMenu;
	private AbListView mRoomListView;
	private AbListView mFoodListView;
	private TextView mNoneGoTV;
	private TextView mNoneTipsTV;

	private RoomListAdater mRoomAdater;
	private FoodDetailListAdater mFoodAdater;

	/**
	 * Backing list for whichever adapter is showing; adapters are built around this same list, so
	 * changing it and calling notifyDataSetChanged updates the rows.
	 */
	private List<FoodItemData> listData = new ArrayList<FoodItemData>();
	/**
	 * Staging list filled by the pull-to-refresh task on its background thread before
	 * onPostExecute merges it into listData.
	 */
	private List<FoodItemData> listDataMore = new ArrayList<FoodItemData>();
	/**
	 * Paging window sent with each request: limit rows starting at offset start, so the first page
	 * is rows 0 to 4.
	 */
	private int limit = 5;
	private int start = 0;
	/**
	 * Total number of saved items reported by the server on the last full load; compared with the
	 * adapter's count to decide whether pulling from the end is allowed.
	 */
	private int totalCount = 0;
	private int type = 2;// 房型
	private PullToRefreshScrollView menuPullMoreView = null;
	private LinearLayout mNoneLayout = null;
	private RelativeLayout mTopLayout;
	private String reason = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// collect list loaded
				case 4097:
					// arg1 carries the tab type the request was made for, so a reply that arrives
					// after the user switched tabs is dropped instead of filling the wrong list.
					if (msg.arg1 != type) {// 已切换到另一个标签
						break;
					}
					// The progress dialog opened in onCreate is closed here or in the 4098 branch.
					CommonUtils.hideProgressDialog();
					listData.clear();
					listData.addAll((List<FoodItemData>) msg.obj);// 在UI线程修改列表数据
					if ((null == listData) || (listData.size() == 0)) {

						mNoneLayout.setVisibility(View.VISIBLE);
						menuPullMoreView.setVisibility(View.GONE);
						if (type == 1) {
							if (mFoodAdater != null) {
								// Notifying the existing adapter clears rows left from an earlier
								// non-empty result.
								mFoodAdater.notifyDataSetChanged();
							}
							mNoneTipsTV.setText("您暂时还没有菜品收藏，可以去餐饮模块收藏一些您喜欢的菜品哦~");
						} else if (type == 2) {
							if (mRoomAdater != null) {
								mRoomAdater.notifyDataSetChanged();
							}
							mNoneTipsTV.setText("您暂时还没有客房收藏，可以去客房模块收藏一些您喜欢的客房哦~");
						}
						// The button opens MainActivity with the current type as an extra.
						mNoneGoTV.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(CollectActivity.this, MainActivity.class).putExtra("type", type));
							}
						});

					} else {
						menuPullMoreView.setVisibility(View.VISIBLE);
						mNoneLayout.setVisibility(View.GONE);
						if (type == 1) {
							// The adapter is created once per tab and reused on later loads.
							if ((null == mFoodAdater)) {
								mFoodAdater = new FoodDetailListAdater(listData, CollectActivity.this, true, mApplication, mHandler);
								mFoodListView.setAdapter(mFoodAdater);
							} else {
								mFoodAdater.initData(listData);
								mFoodAdater.notifyDataSetChanged();
							}
							// Fewer rows shown than the server total, for example 5 of 12, enables
							// pulling from the end to fetch more; otherwise only pull from the
							// start is allowed.
							if (mFoodAdater.getCount() < totalCount) {
								menuPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						} else if (type == 2) {
							if (null == mRoomAdater) {
								mRoomAdater = new RoomListAdater(listData, CollectActivity.this, true, mApplication, mHandler);
								mRoomListView.setAdapter(mRoomAdater);
							} else {
								mRoomAdater.initData(listData);
								mRoomAdater.notifyDataSetChanged();
							}
							if (mRoomAdater.getCount() < totalCount) {
								menuPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
						menuPullMoreView.setScrollingWhileRefreshingEnabled(true);
						// The listener is registered again on every non-empty load; each pull
						// stamps the label with the current date and time and starts a
						// LoadMoreDataTask.
						menuPullMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
							@Override
							public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
								String label = DateUtils.formatDateTime(CollectActivity.this, System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
								new LoadMoreDataTask().execute();
							}
						});
					}
					break;
				// loading failed, reason holds the cause
				case 4098:
					CommonUtils.hideProgressDialog();
					// reason is written by the loader thread just before it sends this message.
					if (reason.equals("认证失败")) {
						CommonUtils.showToast(CollectActivity.this, reason);
						// On the authentication-failure reason the user is sent to login, all
						// tracked activities are closed and the stored preferences, including
						// userId and secrettoken, are wiped.
						startActivity(new Intent(CollectActivity.this, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} else if (reason.equals("无法连接到服务器")) {
						Toast.makeText(CollectActivity.this, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CollectActivity.this, " 失败原因  " + reason, Toast.LENGTH_SHORT).show();

					}
					break;
				// reload the list
				case 4100:
					// Reloads everything shown so far in one request: with start 5 and limit 5
					// this becomes start 0 and limit 10, keeping the list length after the data
					// changed.
					limit = start + limit;
					start = 0;
					new Thread(new Runnable() {
						@Override
						public void run() {
							loadData();
						}
					}).start();
					break;
				// deleting a collect item failed, msg.obj holds the cause
				case 4101:
					// msg.obj holds the failure text; the authentication-failure case is handled
					// the same way as in 4098.
					String r = (String) msg.obj;
					if (r.equals("认证失败")) {
						CommonUtils.showToast(CollectActivity.this, r);
						startActivity(new Intent(CollectActivity.this, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} else
						CommonUtils.showToast(CollectActivity.this, " 删除失败 " + r);
					break;
				}
			}
		};
		setContentView(R.layout.activity_collect);
		mBackTV = (TextView) findViewById(R.id.common_back_tv);
		mLeftMenuIV = (ImageView) findViewById(R.id.collect_menu_left_iv);
		mLeftMenuTV = (TextView) findViewById(R.id.collect_menu_left_tv);
		mLeftMenu = (RelativeLayout) findViewById(R.id.collect_menu_left_layout);
		mRightMenuIV = (ImageView) findViewById(R.id.collect_menu_right_iv);
		mRightMenuTV = (TextView) findViewById(R.id.collect_menu_right_tv);
		mRightMenu = (RelativeLayout) findViewById(R.id.collect_menu_right_layout);
		mRoomListView = (AbListView) findViewById(R.id.collect_room_listview);
		mFoodListView = (AbListView) findViewById(R.id.collect_food_listview);
		mNoneLayout = (LinearLayout) findViewById(R.id.collect_list_none_layout);
		mNoneGoTV = (TextView) findViewById(R.id.collect_list_none_go);
		mNoneTipsTV = (TextView) findViewById(R.id.collect_list_none_tip);
		menuPullMoreView = (PullToRefreshScrollView) findViewById(R.id.menu_pull_torefresh_scrollview);
		mTopLayout = (RelativeLayout) findViewById(R.id.common_top_layout);
		mTopLayout.setFocusable(true);
		mTopLayout.setFocusableInTouchMode(true);
		mTopLayout.requestFocus();
		// The first load uses the default type 2, so the room tab is shown first.
		CommonUtils.showProgreeDialog(CollectActivity.this);
		listData.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData();				
			}
		}).start();
		mBackTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mLeftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing before the switch lets the tab's 4097 result rebuild the list from
				// empty.
				listData.clear();
				initRoomList();
				mLeftMenuIV.setVisibility(View.VISIBLE);
				mLeftMenuTV.setTextColor(getResources().getColor(R.color.common_text_color));
				mRightMenuIV.setVisibility(View.INVISIBLE);
				mRightMenuTV.setTextColor(getResources().getColor(R.color.black));

			}

		});

		mRightMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listData.clear();
				initFoodList();
				mLeftMenuIV.setVisibility(View.INVISIBLE);
				mLeftMenuTV.setTextColor(getResources().getColor(R.color.black));
				mRightMenuIV.setVisibility(View.VISIBLE);
				mRightMenuTV.setTextColor(getResources().getColor(R.color.common_text_color));
			}
		});
	}

	private void initRoomList() {
		mFoodListView.setVisibility(View.GONE);
		mRoomListView.setVisibility(View.VISIBLE);
		// Switching tabs resets paging to the first page of 5 before loading in the background.
		type = 2;
		limit = 5;
		start = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}).start();
	}

	private void initFoodList() {
		mFoodListView.setVisibility(View.VISIBLE);
		mRoomListView.setVisibility(View.GONE);
		type = 1;
		limit = 5;
		start = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}).start();
	}

	private void loadData() {
		// The type is copied once so the posted result is tagged with the tab it was requested
		// for, even if type changes during the network call.
		int loadType = type;
		List<FoodItemData> loaded = new ArrayList<FoodItemData>();
		// The request carries the paging window, the tab type and the stored userId and
		// secrettoken; a missing userId is sent as 0.
		QueryCollectListEntity coolectListEntity = new QueryCollectListEntity(1, limit, start, loadType, mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson = new Gson();
		String collectList = gson.toJson(coolectListEntity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/collect/list", collectList);
		CommonUtils.L(TAG, result);
		try {
			// A response that is not valid JSON, such as when the request fails, ends in the catch
			// block and is reported with the connection-failure reason.
			JSONObject jsonObject = new JSONObject(result);
			boolean isSuccess = jsonObject.getBoolean("success");
			if (isSuccess) {
				// totalCount is updated only here, by full loads, and later drives calculate and
				// the pull mode.
				totalCount = jsonObject.getInt("totalCount");
				String records = jsonObject.getString("records");
				Type listType = new TypeToken<List<FoodItemData>>() {
				}.getType();
				List<FoodItemData> listVo = gson.fromJson(records, listType);
				if ((null != listVo) && (listVo.size() != 0)) {
					loaded.addAll(listVo);
				}
				// An empty or missing records array still posts an empty list, which makes the
				// handler show the empty-state layout.
				mHandler.obtainMessage(4097, loadType, 0, loaded).sendToTarget();
			} else {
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
	 * Same request as the handler-driven loader, but it fills the given list in place, leaves
	 * totalCount unchanged and posts nothing on success, so the caller must merge the rows itself.
	 */
	private void loadData(List<FoodItemData> mListData) {
		// Cleared first, so a failed request leaves the list empty and the merge adds nothing.
		mListData.clear();
		QueryCollectListEntity coolectListEntity = new QueryCollectListEntity(1, limit, start, type, mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson = new Gson();
		String collectList = gson.toJson(coolectListEntity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/collect/list", collectList);
		CommonUtils.L(TAG, result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean isSuccess = jsonObject.getBoolean("success");
			if (isSuccess) {
				String records = jsonObject.getString("records");
				Type listType = new TypeToken<List<FoodItemData>>() {
				}.getType();
				List<FoodItemData> listVo = gson.fromJson(records, listType);
				if ((null != listVo) && (listVo.size() != 0)) {
					mListData.addAll(listVo);
				}

			} else {
				reason = jsonObject.getString("reason");
				mHandler.sendEmptyMessage(4098);
			}

		} catch (JSONException e) {

			e.printStackTrace();
			reason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4098);
		}

	}

	private class LoadMoreDataTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				// Pulling from the start goes back to the first page of 5 and later replaces the
				// shown rows.
				start = 0;
				limit = 5;
				loadData(listDataMore);
			} else if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				listDataMore.clear();
				// Pulling from the end asks calculate for the offset and size of the next slice.
				calculate();
				loadData(listDataMore);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				// Only a pull from the start replaces the shown rows; a pull from the end keeps
				// them and appends the new slice.
				listData.clear();
			}
			listData.addAll(listDataMore);// 在UI线程修改列表数据
			if (type == 1) {
				mFoodAdater.notifyDataSetChanged();
				// Scrolls to just past the offset the slice was requested from.
				mFoodListView.setSelection(start + 1);
				mFoodListView.invalidate();
				// Once every row the server reported is shown, pulling from the end is turned off
				// and a toast tells the user all data is loaded.
				if (totalCount <= mFoodAdater.getCount()) {
					if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
						CommonUtils.showToast(CollectActivity.this, "数据全部加载完毕");
						menuPullMoreView.onRefreshComplete();
						LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						linear.bottomMargin = 0;
						mFoodListView.setLayoutParams(linear);
					}
					menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else
					menuPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);

			} else if (type == 2) {
				mRoomAdater.notifyDataSetChanged();
				mRoomListView.setSelection(start + 1);
				mRoomListView.invalidate();
				if (totalCount <= mRoomAdater.getCount()) {
					if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
						CommonUtils.showToast(CollectActivity.this, "数据全部加载完毕");
						menuPullMoreView.onRefreshComplete();
						LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						linear.bottomMargin = 0;
						mRoomListView.setLayoutParams(linear);
					}
					menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else
					menuPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);

			}
			// Ends the refresh animation in every case, including when loading fails.
			menuPullMoreView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Sets start to the number of rows already shown and trims limit so the request never goes
	 * past totalCount.
	 */
	private void calculate() {
		int count = 0;
		if (type == 1) {
			count = mFoodAdater.getCount();
		} else if (type == 2) {
			count = mRoomAdater.getCount();
		}
		// With 5 rows shown, limit 5 and total 20, 10 is below 20, so start becomes 5 and limit
		// stays 5.
		if ((limit + count) < totalCount) {
			start = count;
		} else {
			// With 10 rows shown, limit 5 and total 12, the next page would pass the total, so
			// start becomes 10 and limit becomes 2.
			start = count;
			limit = totalCount - count;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, using the class name as the page name.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
