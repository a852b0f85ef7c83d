/*
 * Shows a wallet screen: balance and spending totals, a paged transaction list that loads more
 * when pulled up, a rotating notice, and dialogs for topping up and withdrawing. Each network call
 * runs on a worker thread, stores its result or failure text in a field, then posts a code to
 * mHandler, whose switch updates the views on the main thread. Opening the screen fetches the
 * balance, and that success message starts the first list page; later pages come through
 * LoadMoreDataTask using the start and limit window. Top-up runs credentials, amount dialog,
 * order, payment; withdrawal runs form, password check, extract request.
 */
package com.ralleno.whhotel.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseFragment;
import com.ralleno.whhotel.Constants;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.alipay.Alipay;
import com.ralleno.whhotel.alipay.PartnerConfig;
import com.ralleno.whhotel.model.QueryEntityLogin;
import com.ralleno.whhotel.model.QueryExtractEntity;
import com.ralleno.whhotel.model.QueryFoodEntity;
import com.ralleno.whhotel.model.QuerySiteIdEntity;
import com.ralleno.whhotel.model.WalletListItemData;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.StringUtils;
import com.ralleno.whhotel.widget.AbListView;
import com.ralleno.whhotel.widget.AutoTextView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends BaseFragment {
	/**
	 * Used both as the log tag and as the page name given to MobclickAgent, so onPageStart and
	 * onPageEnd receive the same value.
	 */
	private final String TAG = WalletFragment.class.getSimpleName();
	private AbListView mListView;
	private TextView mLeftMoney;
	private TextView mRightMoney;
	private ImageView mTixianIV;
	private AutoTextView mNotifyTV;
	private WalletListAdater mAdater;
	/**
	 * Rows the adapter shows; the first load rebuilds it on a worker thread, and later pages are
	 * appended to it on the main thread in onPostExecute.
	 */
	private List<WalletListItemData> listData = new ArrayList<WalletListItemData>();
	/**
	 * Scratch list that a pull-up load fills in the background before onPostExecute copies it into
	 * listData.
	 */
	private List<WalletListItemData> listDataMore = new ArrayList<WalletListItemData>();
	private ImageView mChongzhiIV;
	// 钱包余额
	private double balance = 0;
	// 钱包消费
	private double spending = 0;
	/**
	 * Page size sent with each list request; calculate shrinks it for the last page and onResume
	 * grows it to cover every row already loaded.
	 */
	private int limit = 2;
	/**
	 * Offset of the first row to request; calculate sets it to the current row count before each
	 * extra page.
	 */
	private int start = 0;
	/**
	 * Total row count from the first list response; pull-up loading stays on while fewer rows than
	 * this are shown.
	 */
	private int totalCount = 0;
	/**
	 * Failure text for the balance request, read by case 4098; it is set before the message is
	 * posted so the handler sees it.
	 */
	private String reason = null;
	/**
	 * Failure text for both list requests, read by case 4101.
	 */
	private String listreason = null;
	/**
	 * Failure text for the payment credential request, read by case 4105.
	 */
	private String alipayreason = null;
	/**
	 * Failure text for order creation, read by case 4115.
	 */
	private String chongzhireason = null;
	/**
	 * Failure text for the withdrawal request, read by case 7.
	 */
	private String tixianreason = null;
	private PullToRefreshScrollView menuPullMoreView = null;
	private LinearLayout mTopLayout = null;
	/**
	 * Phone number from preferences, sent with the typed password to check it before a withdrawal.
	 */
	private String buyerPhone = null;
	/**
	 * Withdrawal form values captured on submit and read later by worker threads; the password is
	 * used only for the check and is not sent with the extract request.
	 */
	private String extractMoney = null;
	private String extractNumber = null;
	private String extractBank  = null;
	private String extractPassword = null;
	/**
	 * Kept so the close button and hideWalletDialog can dismiss it; each show replaces the
	 * reference.
	 */
	private Dialog walletDalog = null;
	private Dialog tixianDalog = null;
	/**
	 * Codes for the balance-to-list chain and the password-checked withdrawal; the other codes in
	 * the switch are written as bare numbers.
	 */
	private final static int MSG_WHAT_BALANCE = 0x1001;
	private final static int MSG_WHAT_LIST = 0x1004;
	private final static int MSG_WHAT_EXTRACT = 0x1010;
	/**
	 * Static, so the notice parity carries across fragment instances; each tick adds one and picks
	 * a text by even or odd.
	 */
	private static int sCount = 10;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created on the main thread in onCreateView, so every message posted from the worker
		// threads is handled on the main thread, where views may be touched. Nothing that posts to
		// it may run before this line.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what)
				{
				// Balance arrived; the list request is chained here so the two requests run one
				// after the other, and the progress dialog shown at start stays up until the list
				// result or a failure hides it.
				case MSG_WHAT_BALANCE:
					new Thread(new Runnable() {

						@Override
						public void run() {
							loadListData();
						}
					}).start();
					break;
				// Balance request failed. An authentication failure text sends the user to
				// LoginActivity, closes every activity through AppManager and clears all saved
				// preferences, dropping the stored user id and token; the connection text gets a
				// network hint, and any other text is shown as is.
				case 4098:
					CommonUtils.hideProgressDialog();
					if (reason.equals("认证失败")){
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
				case MSG_WHAT_LIST:
					CommonUtils.hideProgressDialog();
					// Both totals are shown without their sign, so -12.5 from the server displays
					// as 12.5.
					mLeftMoney.setText(String.valueOf(Math.abs(balance)));
					mRightMoney.setText(String.valueOf(Math.abs(spending)));
					// A new adapter is built on every list result over the same listData instance,
					// which LoadMoreDataTask later appends to and notifies.
					mAdater = new WalletListAdater(listData, mContext);
					//数据显示的条目少于总条数则启用加载更多功能，否则关闭此功能
					if (mAdater.getCount() < totalCount) {
						menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					} else {
						// With every row already shown, the list takes its natural height with no
						// bottom margin.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.bottomMargin = 0;
						mListView.setLayoutParams(params);
					}
					mListView.setAdapter(mAdater);
					menuPullMoreView.setScrollingWhileRefreshingEnabled(true);
					// Pulling up stamps the current date and time as the last-update label and
					// starts one LoadMoreDataTask; each list result sets the listener again,
					// replacing the old one.
					menuPullMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
							new LoadMoreDataTask().execute();
						}
					});
					break;
				// List request failed; same three-way handling as 4098, using listreason.
				case 4101:
					CommonUtils.hideProgressDialog();
					if (listreason.equals("认证失败")){
						CommonUtils.showToast(mContext, listreason);
						startActivity(new Intent(mContext, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} else if (listreason.equals("无法连接到服务器")) {
						Toast.makeText(mContext, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, " 失败原因  " + listreason, Toast.LENGTH_SHORT).show();
					}
					break;
				// Payment credentials are stored, so the amount dialog opens at the screen width
				// less 20 and half the screen height.
				case 4104:
					CommonUtils.hideProgressDialog();
					showWalletDialog(mContext, Constants.SCREEN_WIDTH - 20, Constants.SCREEN_HEIGHT/2);
					break;
				// Credential request failed; handled like 4098 with alipayreason.
				case 4105:
					CommonUtils.hideProgressDialog();
					if (alipayreason.equals("认证失败")){
						CommonUtils.showToast(mContext, alipayreason);
						startActivity(new Intent(mContext, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} else if (alipayreason.equals("无法连接到服务器")) {
						Toast.makeText(mContext, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, " 失败原因  " + alipayreason, Toast.LENGTH_SHORT).show();
					}
					break;
				// Password accepted; the extract request needs the network, so it goes to another
				// worker thread with the saved form values. The card number goes in as cardNo and
				// the bank as cardType, following the parameter order of submitExtract.
				case MSG_WHAT_EXTRACT:
					new Thread(new Runnable() {

						@Override
						public void run() {
							submitExtract(extractMoney, extractNumber, extractBank);
						}
					}).start();
					break;
				// Every failed or unparsable password check ends here with the same message.
				case 4113:
					CommonUtils.hideProgressDialog();
					CommonUtils.showToast(mContext, "密码错误");
					break;
				// The order number is already in PartnerConfig.ORDER_NUM; Alipay is built only
				// from the context and the application, so nothing from the order is passed to it
				// directly.
				case 4114:
					Alipay pay = new Alipay(mContext, mApplication);
					pay.pay();
					break;
				// Order creation failed; handled like 4098 with chongzhireason.
				case 4115:
					if (chongzhireason.equals("认证失败")){
						CommonUtils.showToast(mContext, chongzhireason);
						startActivity(new Intent(mContext, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} else if (chongzhireason.equals("无法连接到服务器")) {
						Toast.makeText(mContext, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, " 失败原因  " + chongzhireason, Toast.LENGTH_SHORT).show();
					}
					break;
				// Withdrawal accepted: the progress dialog and the withdrawal form both close.
				case 6:
					CommonUtils.hideProgressDialog();
					CommonUtils.showToast(mContext, "提额申请提交成功，请等待审核");
					hideTixianDialog();
					break;
				// Withdrawal failed; handled like 4098 with tixianreason.
				case 7:
					CommonUtils.hideProgressDialog();
					if (tixianreason.equals("认证失败")){
						CommonUtils.showToast(mContext, tixianreason);
						startActivity(new Intent(mContext, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} else if (tixianreason.equals("无法连接到服务器")) {
						Toast.makeText(mContext, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, " 失败原因  " + tixianreason, Toast.LENGTH_SHORT).show();
					}
					break;
				// Notice rotation advances the AutoTextView, picks one of two texts by the parity
				// of sCount, and reposts itself in three seconds. With sCount at 10, the first
				// tick makes it 11, which is odd, so the text set in onCreateView stays; the next
				// tick makes 12 and switches it. The lifecycle methods remove this code to stop
				// the loop.
				case 12345:
					mNotifyTV.next();
					sCount++;
					mNotifyTV.setText(sCount%2 == 0 ? "充值及时到账\n提额第二天9点到账":"利息每日到账\n购买兴业银行理财产品，提供4%的年利率");
					mHandler.sendEmptyMessageDelayed(12345, 3000);
					break;
				default:
					break;
				}
			}
		};
		View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
		mListView = (AbListView) rootView.findViewById(R.id.wallet_listview);
		mLeftMoney = (TextView) rootView.findViewById(R.id.wallet_left_money);
		mRightMoney = (TextView) rootView.findViewById(R.id.wallet_right_money);
		mTixianIV = (ImageView) rootView.findViewById(R.id.wallet_right_tixian);
		mNotifyTV = (AutoTextView) rootView.findViewById(R.id.wallet_notify_tv);
		mChongzhiIV = (ImageView) rootView.findViewById(R.id.wallet_left_chongzhi);
		menuPullMoreView = (PullToRefreshScrollView) rootView.findViewById(R.id.menu_pull_torefresh_scrollview);
		mTopLayout = (LinearLayout) rootView.findViewById(R.id.common_top_layout);
		// Seeds the first notice text and starts the three-second rotation; this is the only place
		// that starts it.
		mNotifyTV.setText("利息每日到账\n购买兴业银行理财产品，提供4%的年利率");
		mHandler.sendEmptyMessageDelayed(12345, 3000);
		//请求焦点顶部的层  
		mTopLayout.setFocusable(true);   
		mTopLayout.setFocusableInTouchMode(true);   
		mTopLayout.requestFocus(); 
		// Read once when the view is created; vertifyPassword sends it, so a missing entry leaves
		// it null.
		buyerPhone = mApplication.mSharedPreferences.getString("phoneNumber", null);
		// Hidden later by the list result or by a failure case, not by the balance success.
		CommonUtils.showProgreeDialog(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadBalanceData();
			}
		}).start();
		// Top-up first fetches payment credentials; the amount dialog opens only after they arrive
		// in case 4104.
		mChongzhiIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.showProgreeDialog(mContext);
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadAlipayData();
					}
				}).start();
			}
		});
		mTixianIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTixianDialog();
			}
		});
		return rootView;
	}
	
	private void loadAlipayData()
	{
		// The request body holds the stored user id (0 if absent) and token; the balance request
		// uses the same shape.
		QuerySiteIdEntity entity = new QuerySiteIdEntity(1, mApplication.mSharedPreferences.getInt("userId", 0), mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/alipay/detail", params);
		try {
			// A reply that is not a JSON object throws JSONException and is reported as a
			// connection failure.
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success){
				String objectValue = object.getString("object");
				JSONObject partnerJson = new JSONObject(objectValue);
				// The credentials go into static PartnerConfig fields, so they outlive this
				// fragment and every top-up attempt overwrites them.
				PartnerConfig.PARTNER = partnerJson.getString("partnerId");
				PartnerConfig.SELLER = partnerJson.getString("sellerId");
				PartnerConfig.RSA_PRIVATE = partnerJson.getString("privateKey");
				PartnerConfig.RSA_ALIPAY_PUBLIC = partnerJson.getString("publicKey");
				mHandler.sendEmptyMessage(4104);
			} else {
				alipayreason = object.getString("reason");
				mHandler.sendEmptyMessage(4105);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			alipayreason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4105);
		}
	}
	
	/**
	 * Runs on a worker thread and writes balance and spending before posting, so the handler reads
	 * the new values.
	 */
	private void loadBalanceData()
	{
		QuerySiteIdEntity entity = new QuerySiteIdEntity(1, mApplication.mSharedPreferences.getInt("userId", 0), mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/wallet/detail", params);
		CommonUtils.L(TAG, result);
		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success){
				balance = object.getDouble("balance");
				spending = object.getDouble("spending");
				mHandler.sendEmptyMessage(MSG_WHAT_BALANCE);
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
	 * First-page load: clears listData, fetches limit rows from offset start, records totalCount
	 * and posts MSG_WHAT_LIST; the list is rebuilt off the main thread before the handler creates
	 * the adapter.
	 */
	private void loadListData()
	{
		listData.clear();
		QueryFoodEntity entity = new QueryFoodEntity(1, mApplication.mSharedPreferences.getInt("userId", 0), mApplication.mSharedPreferences.getString("secrettoken", null), limit, start);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/wallet/list", params);
		CommonUtils.L(TAG, result);
		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success){
				String records = object.getString("records");
				totalCount = object.getInt("totalCount");
				Type listType = new TypeToken<List<WalletListItemData>>() {}.getType();
				List<WalletListItemData> listVo = gson.fromJson(records, listType);
				// A null or empty records array still posts MSG_WHAT_LIST and produces an empty
				// list.
				if (null != listVo && 0 != listVo.size())
				{
					for (int i = 0; i < listVo.size(); i++)
					{
						WalletListItemData record = listVo.get(i);
						// Only the creation time and the wallet entries are copied into fresh
						// objects; any other field of the parsed record is dropped.
						WalletListItemData iData = new WalletListItemData();
						iData.setCreatetime(record.getCreatetime());
						iData.setWalletList(record.getWalletList());
						listData.add(iData);
					}
				}
				mHandler.sendEmptyMessage(MSG_WHAT_LIST);
			} else {
				listreason = object.getString("reason");
				mHandler.sendEmptyMessage(4101);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listreason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4101);
		}
	}
	
	/**
	 * Pull-up variant that fills the given list for the window set by calculate. Unlike the
	 * first-page load, it leaves totalCount alone and posts nothing on success, because
	 * onPostExecute updates the views; a parse failure leaves the list empty and posts nothing.
	 */
	private void loadListData(List<WalletListItemData> mListData)
	{
		mListData.clear();
		QueryFoodEntity entity = new QueryFoodEntity(1, mApplication.mSharedPreferences.getInt("userId", 0), mApplication.mSharedPreferences.getString("secrettoken", null), limit, start);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/wallet/list", params);
		CommonUtils.L(TAG, result);
		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success){
				String records = object.getString("records");
				Type listType = new TypeToken<List<WalletListItemData>>() {}.getType();
				List<WalletListItemData> listVo = gson.fromJson(records, listType);
				if (null != listVo && 0 != listVo.size())
				{
					for (int i = 0; i < listVo.size(); i++)
					{
						WalletListItemData record = listVo.get(i);
						WalletListItemData iData = new WalletListItemData();
						iData.setWalletList(record.getWalletList());
						iData.setCreatetime(record.getCreatetime());
						mListData.add(iData);
					}
				}
			} else {
				listreason = object.getString("reason");
				mHandler.sendEmptyMessage(4101);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提现
	 */
	private void submitExtract(String price, String cardNo, String cardType){
		// The JSONException covers a reply that does not parse and is reported as a connection
		// failure.
		try {
			QueryExtractEntity entity = new QueryExtractEntity(mApplication.mSharedPreferences.getInt("userId", 0), mApplication.mSharedPreferences.getString("secrettoken", null), price,
					cardNo, cardType, 1);
			Gson gson = new Gson();
			String param = gson.toJson(entity);
			// Sent through getHttpStringEncrypt, unlike the other requests in this class.
			String result = HttpUtils.getHttpStringEncrypt("http://203.0.113.25/hotelclient/website/wallet/extract", param);
			CommonUtils.L(TAG, result);
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				mHandler.sendEmptyMessage(6);
			} else {
				tixianreason = object.getString("reason");
				mHandler.sendEmptyMessage(7);
			}
		} catch (JSONException e) {
			tixianreason = "无法连接到服务器";
			mHandler.sendEmptyMessage(7);
		}
	}
	
	/**
	 * 下单充值
	 */
	private void chongzhi(String price){
		try {
			JSONObject params = new JSONObject();
			// The body is built by hand rather than from an entity class; the price is sent as the
			// typed text.
			params.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
			params.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", null));
			params.put("price", price);
			params.put("siteId", 1);
			String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/order/save", params.toString());
			CommonUtils.L(TAG, result);
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				PartnerConfig.ORDER_NUM = object.getString("orderNo");
				mHandler.sendEmptyMessage(4114);
			} else {
				chongzhireason = object.getString("reason");
				mHandler.sendEmptyMessage(4115);
			}
		} catch (JSONException e) {
			chongzhireason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4115);
		}
	}
	
	/**
	 * 动态计算次数
	 */
	private void calculate()
	{
		// Sets the window for the next page from the rows already shown. If a full page still
		// leaves rows, only start moves; otherwise limit shrinks to the remainder. With limit 2
		// and totalCount 5, at 2 rows 2+2 is below 5, giving start 2 and limit 2; at 4 rows 4+2 is
		// not below 5, giving start 4 and limit 1.
		int current = mAdater.getCount();
		if ((limit + current) < totalCount)
		{
			start = current;
		}
		else
		{
			start = current;
			limit = totalCount - current;
		}
	}
	
	/**
	 * Pull-up loader: fetches one page in the background, then appends it and updates the pull
	 * mode on the main thread.
	 */
	private class LoadMoreDataTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			// Fetches only when the pull came from the end; in any other mode no request is made.
			if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				listDataMore.clear();
				calculate();
				loadListData(listDataMore);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// listData backs the adapter, so it is changed here on the main thread before the
			// adapter is notified.
			listData.addAll(listDataMore);// 在UI线程修改列表数据
			mAdater.notifyDataSetChanged();
			// Selects by the old row count, so with start 2 the selection moves to index 3, the
			// second newly added row.
			mListView.setSelection(start+1);
			mListView.invalidate();
			// Once every row is shown, pulling is disabled so no further requests are made; the
			// toast and the margin reset apply only when the finished load came from a pull.
			if (totalCount <= mAdater.getCount())
			{
				if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
				{
					CommonUtils.showToast(mContext, "数据全部加载完毕");
					menuPullMoreView.onRefreshComplete();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.bottomMargin = 0;
					mListView.setLayoutParams(params);
				}
				menuPullMoreView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			else
				menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			// Ends the refresh animation in both branches.
			menuPullMoreView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * 显示充值对话框
	 */
	private void showWalletDialog(Context context, int dWidth, int dHight)
	{
		// Amount dialog for a top-up, sized by the values the 4104 case passes in.
		View loading = LayoutInflater.from(context).inflate(R.layout.dialog_wallet_chongzhi, null);  
		final EditText moneyET = (EditText) loading.findViewById(R.id.dialog_wallet_money);
		TextView submitTV = (TextView) loading.findViewById(R.id.dialog_wallet_submit);
		ImageView closeTV = (ImageView) loading.findViewById(R.id.dialog_wallet_close);
		walletDalog = new Dialog(context, R.style.msg_dialog);
		//禁止外部点击退出 
		walletDalog.setCanceledOnTouchOutside(false);
		walletDalog.setContentView(loading, new RelativeLayout.LayoutParams(dWidth, dHight));
		walletDalog.show();
		submitTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed amount goes into the static PartnerConfig.PRICE before it is
				// checked, and that same value is sent to chongzhi.
				PartnerConfig.PRICE = moneyET.getText().toString().trim();
				if (StringUtils.isBlank(PartnerConfig.PRICE))
				{
					CommonUtils.showToast(mContext, "充值金额不能为空");
					return;
				}
				else if (PartnerConfig.PRICE.contains("."))
				{
					// Allows at most two decimal digits: "12.345" splits into "12" and "345" and
					// is rejected; "12.5" passes; "12." splits into a single part, because split
					// drops trailing empty strings, and passes.
					String[] priceType = PartnerConfig.PRICE.split("\\.");
					if (priceType.length > 1 && priceType[1].length() > 2)
					{
						CommonUtils.showToast(mContext, "目前仅支持到小数点后两位");
						return;
					}
				}
				// Creating the order needs the network, so it runs off the main thread; the dialog
				// stays open.
				new Thread(new Runnable() {
					@Override
					public void run() {
						chongzhi(PartnerConfig.PRICE);
					}
				}).start();
			}
		});
		closeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				walletDalog.dismiss();
			}
		});
	}
	
	/**
	 * 隐藏
	 */
	private void hideWalletDialog() {
		// Checks for null and visibility so it can be called whether or not the dialog was ever
		// shown.
		if (walletDalog != null && walletDalog.isShowing()) {
			walletDalog.dismiss();
		}
	}

	/**
	 * 显示提现对话框
	 */
	private void showTixianDialog()
	{
		// Withdrawal form, sized at the screen width less 20 and three quarters of the screen
		// height.
		View loading = LayoutInflater.from(mContext).inflate(R.layout.dialog_wallet_tixian, null);  
		final EditText moneyET = (EditText) loading.findViewById(R.id.dialog_wallet_money);
		final EditText bankET = (EditText) loading.findViewById(R.id.dialog_wallet_bank);
		final EditText numberET = (EditText) loading.findViewById(R.id.dialog_wallet_number);
		final EditText passwordET = (EditText) loading.findViewById(R.id.dialog_wallet_password);
		TextView submitTV = (TextView) loading.findViewById(R.id.dialog_wallet_submit);
		ImageView closeTV = (ImageView) loading.findViewById(R.id.dialog_wallet_close);
		int dWidth = Constants.SCREEN_WIDTH - 20;
		int dHight = Constants.SCREEN_HEIGHT*3/4;
		tixianDalog = new Dialog(mContext, R.style.msg_dialog);
		//禁止外部点击退出 
		tixianDalog.setCanceledOnTouchOutside(false);
		tixianDalog.setContentView(loading, new RelativeLayout.LayoutParams(dWidth,dHight));
		tixianDalog.show();
		submitTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored in fields because the worker threads and the MSG_WHAT_EXTRACT case read
				// them after this listener returns.
				extractMoney = moneyET.getText().toString().trim();
				extractBank = bankET.getText().toString().trim();
				extractNumber = numberET.getText().toString().trim();
				extractPassword = passwordET.getText().toString().trim();
				if (StringUtils.isBlank(extractMoney))
				{
					CommonUtils.showToast(mContext, "提额金额不能为空");
					return;
				}
				else if (extractMoney.contains("."))
				{
					// Same two-decimal rule as the top-up amount.
					String[] priceType = extractMoney.split("\\.");
					if (priceType.length > 1 && priceType[1].length() > 2)
					{
						CommonUtils.showToast(mContext, "目前仅支持到小数点后两位");
						return;
					}
				}
				// Each check stops at the first blank field with its own message, so only one
				// toast shows.
				if (StringUtils.isBlank(extractBank))
				{
					CommonUtils.showToast(mContext, "开户行不能为空");
					return;
				}
				if (StringUtils.isBlank(extractNumber))
				{
					CommonUtils.showToast(mContext, "银行卡号不能为空");
					return;
				}
				if (StringUtils.isBlank(extractPassword))
				{
					CommonUtils.showToast(mContext, "密码不能为空");
					return;
				}
				// The progress dialog stays up until case 4113, 6 or 7 hides it.
				CommonUtils.showProgreeDialog(mContext);
				new Thread(new Runnable() {
					@Override
					public void run() {
						vertifyPassword(extractPassword);
					}
				}).start();
			}
		});
		closeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tixianDalog.dismiss();
			}
		});
	}

	/**
	 * 隐藏
	 */
	private void hideTixianDialog() {
		// Checks for null and visibility so case 6 can call it in any dialog state.
		if (tixianDalog != null && tixianDalog.isShowing()) {
			tixianDalog.dismiss();
		}
	}
	
	/**
	 * 验证密码
	 */
	private void vertifyPassword(String password)
	{
		try {
			// Checks the password by calling the login endpoint with the saved phone, the typed
			// password, 1 and the push registration id; a success reply counts as a matching
			// password.
			QueryEntityLogin entity = new QueryEntityLogin(buyerPhone, password, 1, JPushInterface.getRegistrationID(mContext));
			Gson gson = new Gson();
			String params = gson.toJson(entity);
			String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/user/login", params);
			CommonUtils.L(TAG, "vertifyPassword---->" + result);
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success){
				mHandler.sendEmptyMessage(MSG_WHAT_EXTRACT);
			} else {
				mHandler.sendEmptyMessage(4113);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4113);
		}
	}
	
	/**
	 * Widens the window to cover every row shown and resets start. For example, start 4 and limit
	 * 1 become start 0 and limit 5, so a later first-page load fetches all of those rows in one
	 * request.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); 
		limit = start + limit;
		start = 0;
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		// Removing the pending rotation message stops the notice loop; onResume does not post it
		// again.
		mHandler.removeMessages(12345);
	}
	
	public void onStop() {
		super.onStop();
		// Repeats the removal; removing a code with nothing queued has no effect.
		mHandler.removeMessages(12345);
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Last removal, so no rotation message is handled after the fragment is destroyed.
		mHandler.removeMessages(12345);
	}
}
