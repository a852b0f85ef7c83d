/*
 * Shows the signed-in user's orders in a pull-to-refresh list, fetching pages from the server with
 * the shared limit/start window. The first load, resume refreshes and post-delete reloads run
 * loadData() on a plain thread. It posts the parsed page, or a failure, to mHandler. On the UI
 * thread the handler builds a fresh OrderListAdater, picks the pull modes from totalCount and
 * installs the refresh listener. Pulls run LoadMoreDataTask, which fills listDataMore in the
 * background and merges it into listData in onPostExecute. The adapter reports delete results back
 * through the same handler.
 */
package com.ralleno.whhotel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import com.ralleno.whhotel.Constants;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.OrderListItemData;
import com.ralleno.whhotel.model.QueryFoodEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity{
	
	private final String TAG = OrderListActivity.class.getSimpleName();
	private OrderListAdater mAdater;
	/**
	 * Rows backing the adapter; the adapter holds this same list instance, so it is only changed
	 * on the UI thread, in the handler and in onPostExecute.
	 */
	private List<OrderListItemData> listData = new ArrayList<OrderListItemData>();
	/**
	 * Scratch page that loadData(List) fills in the background before onPostExecute merges it into
	 * listData.
	 */
	private List<OrderListItemData> listDataMore = new ArrayList<OrderListItemData>();
	private TextView mBackTV, mNoneGoTV;
	/**
	 * limit and start are the page size and offset sent with every request. They are rewritten by
	 * calculate(), onResume(), the delete handler and pull-down, so each request uses whatever
	 * window was set last.
	 */
	private int limit = 5,  // 每页条目数
			start = 0,      // 数据起始点
			totalCount = 0; // 数据总条数
	private PullToRefreshListView menuPullMoreView = null;
	private ListView mListView;
	
	/**
	 * Failure text written by the loader thread just before it sends the failure message, and read
	 * by the handler when that message arrives.
	 */
	private String reason = null;
	
	private RelativeLayout mTopLayout;

	private LinearLayout mNoneLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Full page load: replaces listData with the posted list, then either shows the
				// empty layout or binds a new adapter.
				case 4097:
					CommonUtils.hideProgressDialog();
					listData.clear();
					listData.addAll((List<OrderListItemData>) msg.obj);// 在UI线程修改列表数据
					// An empty result hides the list and makes the prompt text open MainActivity
					// with type 1.
					if (listData == null || listData.size() == 0) {
						mNoneLayout.setVisibility(View.VISIBLE);
						menuPullMoreView.setVisibility(View.GONE);
						mNoneGoTV.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(OrderListActivity.this, 
										MainActivity.class).putExtra("type", 1));
							}
						});
					}
					else {
						
						menuPullMoreView.setVisibility(View.VISIBLE);
						mNoneLayout.setVisibility(View.GONE);

						// A new adapter is created on every full load; it shares listData and this
						// handler, so its delete results come back here.
						mAdater = new OrderListAdater(
								listData,
								OrderListActivity.this,
								mHandler,
								mApplication
								);
						

						// Pull-up is enabled only while fewer rows than totalCount are shown. For
						// example, 5 rows of 12 gives BOTH, while 12 of 12 allows only pull-down.
						if (mAdater.getCount() < totalCount) 
							menuPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
						else
							menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mListView = menuPullMoreView.getRefreshableView();
						mListView.setAdapter(mAdater);
						
						menuPullMoreView.setScrollingWhileRefreshingEnabled(true);
						
						menuPullMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// Stamps the pull header with the current date and time before
								// starting the background load.
								String label = DateUtils.formatDateTime(OrderListActivity.this,
										System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);

								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
								new LoadMoreDataTask().execute();
							}});
					}
					break;
				// Load failure: an authentication failure sends the user to login, closes all
				// activities and clears saved preferences, which removes the stored userId and
				// token. A connection failure shows a retry hint, and anything else shows the
				// server's reason.
				case 4098: 
					CommonUtils.hideProgressDialog();
					if (reason.equals("认证失败")) {
						CommonUtils.showToast(OrderListActivity.this, reason);
						startActivity(new Intent(OrderListActivity.this, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} 
					else if (reason.equals("无法连接到服务器")) {
						Toast.makeText(OrderListActivity.this, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} 
					else {
						Toast.makeText(OrderListActivity.this, " 失败原因  " + reason, Toast.LENGTH_SHORT).show();
					}
					break;
				// Delete succeeded: limit is widened to cover everything fetched so far and the
				// list is reloaded from offset 0. For example, start 5 and limit 5 becomes one
				// request for 10 rows, so the list keeps its length.
				case 4100:
					CommonUtils.showToast(OrderListActivity.this, "删除成功 ");
					limit = start + limit;
					start = 0;
					CommonUtils.showProgreeDialog(OrderListActivity.this);
					new Thread(new Runnable() {

						@Override
						public void run() {
							loadData();
						}
					}).start();
					break;
				// The delete failure reason comes from the adapter in msg.obj and is handled the
				// same way as a load failure.
				case 4101:
					String deletereason = (String) msg.obj;
					if (deletereason.equals("认证失败")) {
						CommonUtils.showToast(OrderListActivity.this, deletereason);
						startActivity(new Intent(OrderListActivity.this, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} 
					else if (deletereason.equals("无法连接到服务器")) {
						Toast.makeText(OrderListActivity.this, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} 
					else {
						Toast.makeText(OrderListActivity.this, " 失败原因  " + deletereason, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
			
		};
		
		mBackTV = (TextView) findViewById(R.id.common_back_tv);
		mNoneLayout = (LinearLayout) findViewById(R.id.order_list_none_layout);
		mNoneGoTV = (TextView) findViewById(R.id.order_list_none_go);
		menuPullMoreView = (PullToRefreshListView) findViewById(R.id.order_list_listview);
		mTopLayout = (RelativeLayout) findViewById(R.id.common_top_layout);
		mTopLayout.setFocusable(true);
		mTopLayout.setFocusableInTouchMode(true);
		mTopLayout.requestFocus();
		
		// The progress dialog stays up until the handler receives a load result or a load failure.
		CommonUtils.showProgreeDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}).start();
		
		
		// The back button, like the back key below, reopens MainActivity with type 4 and closes
		// all activities tracked by AppManager instead of only finishing this one.
		mBackTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(OrderListActivity.this, MainActivity.class)
							.putExtra("type", 4));
				AppManager.getInstance().killAllActivity();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		startActivity(new Intent(OrderListActivity.this, MainActivity.class)
								.putExtra("type", 4));
		AppManager.getInstance().killAllActivity();
	} 
	
	/** 初始化数据  */
	private void loadData() {
		// Runs on a worker thread. It sends the current limit/start with the stored userId and
		// secrettoken, then hands the parsed page to the handler as a new list, so listData is
		// never touched here. totalCount changes only on success; a response that is not valid
		// JSON is reported with the connection-failure reason.
		List<OrderListItemData> loaded = new ArrayList<OrderListItemData>();

		QueryFoodEntity entity = new QueryFoodEntity(
				1,
				mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null),
				limit,
				start);
		
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/order/list", params);
		CommonUtils.L(TAG, result);

		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				String records = object.getString("records");
				totalCount = object.getInt("totalCount");
				Type listType = new TypeToken<List<OrderListItemData>>() {}.getType();
				List<OrderListItemData> listVo = gson.fromJson(records, listType);
				if (listVo != null && listVo.size() !=0)
					loaded.addAll(listVo);
				mHandler.obtainMessage(4097, loaded).sendToTarget();
			}
			else {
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
	 * 加载更多数据
	 * @param mListData 承载数据的list
	 */
	private void loadData(List<OrderListItemData> mListData) {
		// Background variant for pulls: it refills the given list in place instead of messaging
		// the handler with the rows, and the caller merges them later. On a JSON error the list
		// stays empty and nothing is reported; on a server failure the handler still gets the
		// failure message.
		mListData.clear();
		
		QueryFoodEntity entity = new QueryFoodEntity(
				1,
				mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null),
				limit,
				start);
		
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/order/list", params);
		CommonUtils.L(TAG, result);

		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				String records = object.getString("records");
				totalCount = object.getInt("totalCount");
				Type listType = new TypeToken<List<OrderListItemData>>() {}.getType();
				List<OrderListItemData> listVo = gson.fromJson(records, listType);
				if (listVo != null)
					mListData.addAll(listVo);
			}
			else {
				reason = object.getString("reason");
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Sets the window for pull-up: the next request starts after the rows already shown, and limit
	 * is cut to what remains when a full page would pass totalCount. For example, current 10,
	 * limit 5 and total 12 give start 10 and limit 2; that smaller limit stays for later requests
	 * until something resets it.
	 */
	private void calculate() {
		int current = mAdater.getCount();  // 当前已有菜单数
		if (limit + current < totalCount) {
			start = current;
		}
		else {
			start = current;
			limit = totalCount - current;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		 
		// Each resume widens the window to everything loaded so far from offset 0, so a refresh
		// reloads all shown rows. The refresh runs only when Constants.REFRESH_ORDER_LIST is set,
		// and the flag is cleared right away so later resumes skip it.
		limit = start + limit;
		start = 0;
		if (Constants.REFRESH_ORDER_LIST) {
			CommonUtils.showProgreeDialog(this);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					loadData();
				}
			}).start();
			Constants.REFRESH_ORDER_LIST = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
	}

	/**
	 * 更新数据的异步类，为了判断是上拉还是下拉更新
	 *
	 */
	private class LoadMoreDataTask extends AsyncTask<String, Void, String[]> {

		/**
		 * Pull-down resets to the first 5 rows; pull-up asks calculate() for the next window. Both
		 * fill listDataMore off the UI thread.
		 */
		@Override
		protected String[] doInBackground(String... params) {
			if(menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				start = 0;
				limit = 5;
				loadData(listDataMore);
			}
			else if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				listDataMore.clear();
				calculate();
				loadData(listDataMore);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Pull-down replaces the rows and pull-up appends them. The change happens here on the
			// UI thread, and then the shared adapter is notified.
			if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				listData.clear();
			}
			listData.addAll(listDataMore);// 在UI线程修改列表数据
			mAdater.notifyDataSetChanged();
			mListView.invalidate();
			// Once every row is shown, pull-up is disabled, with a toast if the user had pulled
			// up; otherwise both directions stay enabled.
			if (totalCount <= mAdater.getCount()) {
				if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					CommonUtils.showToast(OrderListActivity.this, "数据全部加载完毕");
					menuPullMoreView.onRefreshComplete();
				}
				menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			else {
				menuPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			menuPullMoreView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
	
}
