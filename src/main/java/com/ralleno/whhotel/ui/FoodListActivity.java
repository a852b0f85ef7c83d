/*
 * Shows a paged list of food menu items fetched from a server. Pulling down reloads from the top,
 * and pulling up appends the next page. onCreate shows a progress dialog and runs loadData on a
 * plain thread, which posts message 4097 or 4098 to mHandler. On the UI thread the handler builds
 * the adapter, picks the pull mode from totalCount and installs the refresh listener. Each later
 * pull runs LoadMoreDataTask, which fills listDataMore in the background using start and limit and
 * merges it into listData in onPostExecute; start, limit and totalCount are shared by all these
 * paths.
 */
package com.ralleno.whhotel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.FoodItemData;
import com.ralleno.whhotel.model.QueryFoodEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodListActivity extends BaseActivity {
	private final String TAG = FoodListActivity.class.getSimpleName();
	private TextView mBackTV;
	private ListView mListView;
	/**
	 * Backs the adapter, which is built over this same list, so later additions show up after
	 * notifyDataSetChanged.
	 */
	private List<FoodItemData> listData = new ArrayList<FoodItemData>();
	/**
	 * Staging list filled on the background thread and copied into listData only in onPostExecute.
	 */
	private List<FoodItemData> listDataMore = new ArrayList<FoodItemData>();
	/**
	 * Page size and offset sent with every query; start ends up equal to the number of items
	 * already shown.
	 */
	private int limit = 5;
	private int start = 0;
	/**
	 * Server-reported total, set only by the initial load; it decides whether pull-up stays
	 * enabled.
	 */
	private int totalCount = 0;
	/**
	 * Failure text written by the background load and read by the handler on message 4098.
	 */
	private String reason = null;
	private FoodDetailListAdater mAdater;
	private TextView mCallTV;
	private RelativeLayout mTopLayout;
	private String phoneStr = null;
	
	private PullToRefreshListView menuPullMoreView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_list);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Initial load succeeded; this runs on the UI thread because the handler was
				// created in onCreate.
				case 4097:
					CommonUtils.hideProgressDialog();
					mAdater = new FoodDetailListAdater(listData, FoodListActivity.this,false, mApplication, mHandler);
					// When fewer items are shown than exist, e.g. 5 of 12, BOTH enables pull-up
					// for more; otherwise only pull-down is allowed.
					if(mAdater.getCount()<totalCount){
						menuPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
					}else{
						menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					
					mListView = menuPullMoreView.getRefreshableView();
					mListView.setAdapter(mAdater);
					
					menuPullMoreView.setScrollingWhileRefreshingEnabled(true);
					// The listener is set only after the first successful load, so no refresh can
					// start before mAdater and mListView exist.
					menuPullMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							String label = DateUtils.formatDateTime(
									FoodListActivity.this,
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// The current pull mode tells the task whether this is a reload or an
							// append.
							new LoadMoreDataTask().execute();

						}
					});
					break;
				case 4098:
					CommonUtils.hideProgressDialog();
					// Authentication failure sends the user to login, closes every activity and
					// wipes stored preferences, including userId and token.
					if (reason.equals("认证失败")) {			
						CommonUtils.showToast(FoodListActivity.this, reason);
						startActivity(new Intent(FoodListActivity.this, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} else {
						// This reason is set by the catch block in loadData when the response
						// cannot be parsed as JSON.
						if (reason.equals("无法连接到服务器")) {
							Toast.makeText(FoodListActivity.this, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FoodListActivity.this, " 失败原因  " + reason, Toast.LENGTH_SHORT).show();
						}

					}
					break;
				default:
					break;
				}
			}
		};
		mBackTV = (TextView) findViewById(R.id.common_back_tv);
		mCallTV = (TextView) findViewById(R.id.food_list_call);
		phoneStr = mApplication.mSharedPreferences.getString("phone", null);
		menuPullMoreView = (PullToRefreshListView) this
				.findViewById(R.id.food_list_listview);
		mTopLayout = (RelativeLayout) findViewById(R.id.common_top_layout);
		mTopLayout.setFocusable(true);
		mTopLayout.setFocusableInTouchMode(true);
		mTopLayout.requestFocus();
		// Hidden again by either handler branch.
		CommonUtils.showProgreeDialog(this);
		// The network call runs off the main thread; results reach the UI only through mHandler.
		new Thread(new Runnable() {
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
		mCallTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			new AlertDialog.Builder(FoodListActivity.this).setTitle("应用提示").setMessage("确定要拨打"+phoneStr+"电话吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{  
				public void onClick(DialogInterface dialog, int which) {  
					// ACTION_DIAL only opens the dialer with the number filled in, after the user
					// confirms in this dialog.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + phoneStr));
					startActivity(intent);
				}  
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
				}
			}).show();	
			}
		});

	}

	/**
	 * Clears listData, fetches one page at the current start and limit, and records totalCount. A
	 * null or empty record list still posts 4097, leaving the list empty. A JSONException from
	 * non-JSON or a missing field becomes the connection-failure reason.
	 */
	private void loadData() {
		listData.clear();
		// Query carries a fixed 1, the stored userId (0 if absent), the stored token, limit and
		// start.
		QueryFoodEntity food = new QueryFoodEntity(1,mApplication.mSharedPreferences.getInt("userId",0), mApplication.mSharedPreferences.getString("secrettoken",null),limit,start);
		Gson gson = new Gson();
		String params = gson.toJson(food);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/menu/list", params);
		CommonUtils.L(TAG, result);
		JSONObject object;
		try {
			object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				totalCount = object.getInt("totalCount");
				String records = object.getString("records");
				// The TypeToken keeps the generic element type so Gson builds FoodItemData
				// objects.
				Type listType = new TypeToken<List<FoodItemData>>() {
				}.getType();
				List<FoodItemData> listVo = gson.fromJson(records, listType);
				if (listVo == null || listVo.size() == 0) {
					
				} else {
					listData.addAll(listVo);
				}

				mHandler.sendEmptyMessage(4097);
			} else {
				reason = object.getString("reason");

				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			reason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4098);
		}

	}

	/**
	 * Page loader for pull refreshes, filling the given list. Unlike loadData(), it neither
	 * updates totalCount nor posts 4097. A parse failure is only logged, leaving the list empty,
	 * while a server-reported failure still posts 4098.
	 */
	private void loadData(List<FoodItemData> mListData) {
		mListData.clear();
		QueryFoodEntity food = new QueryFoodEntity(1,mApplication.mSharedPreferences.getInt("userId",0), mApplication.mSharedPreferences.getString("secrettoken",null),limit,start);
				Gson gson = new Gson();
		String params = gson.toJson(food);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/menu/list", params);
		CommonUtils.L(TAG, result);
		JSONObject object;
		try {
			object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				String records = object.getString("records");
				Type listType = new TypeToken<List<FoodItemData>>() {
				}.getType();
				List<FoodItemData> listVo = gson.fromJson(records, listType);
				if (listVo == null || listVo.size() == 0) {
				} else {
					mListData.addAll(listVo);
				}
			} else {
				reason = object.getString("reason");

				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the next offset to the number of items shown. If a full page would overshoot the total,
	 * it shrinks limit to the remainder: with total 12, count 10 and limit 5, 15 ≥ 12, so start
	 * becomes 10 and limit 2. The shrunk limit stays until a pull-down or onResume resets it.
	 */
	private void calculate() {
		int count = mAdater.getCount();
		if (limit + count < totalCount) {
			start = count;

		} else {
			start = count;
			limit = totalCount - count;
		}
	}

	private class LoadMoreDataTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			// Pull-down resets to the first page of 5; listData is replaced in onPostExecute.
			if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				start = 0;
				limit = 5;
				loadData(listDataMore);
			} else if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				listDataMore.clear();
				calculate();
				loadData(listDataMore);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				// Only a reload drops the old items, so a pull-up appends after them.
				listData.clear();
			}
			listData.addAll(listDataMore);// 在UI线程修改列表数据
			mAdater.notifyDataSetChanged();
			mListView.invalidate();
			// Once everything is shown, pull-up is disabled; the toast appears only when a pull-up
			// caused it.
			if (totalCount <= mAdater.getCount()) {
				if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					CommonUtils.showToast(FoodListActivity.this, "数据全部加载完毕");
					menuPullMoreView.onRefreshComplete();
				}
				menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				menuPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			menuPullMoreView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		// Widens limit to cover every item up to the current offset and restarts at 0, e.g. start
		// 10, limit 2 becomes start 0, limit 12.
		limit = start + limit;
		start = 0;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
