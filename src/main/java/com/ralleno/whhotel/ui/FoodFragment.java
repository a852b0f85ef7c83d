/*
 * Lets a user build a restaurant booking, either a new one or an edit of an existing order, and
 * then pay for it from a wallet or just reserve it. A paged dish grid loads over HTTP on worker
 * threads. Chosen dishes live in the shared mApplication.mapFoodList and are mirrored into
 * bookList, which drives the per-table price tablePrice and the order total totalPrice. Pay or
 * Book checks the form, opens a password dialog, and re-verifies the password through the login
 * endpoint. Only after that does it submit or modify the order. Worker threads store their results
 * in fields and post message codes to mHandler, and all UI changes happen there on the main
 * thread.
 */
package com.ralleno.whhotel.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.ralleno.whhotel.model.FoodBookItemData;
import com.ralleno.whhotel.model.FoodItemData;
import com.ralleno.whhotel.model.QueryEntityLogin;
import com.ralleno.whhotel.model.QueryFoodEntity;
import com.ralleno.whhotel.model.QueryHouseIdEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.StringUtils;
import com.ralleno.whhotel.widget.AbGridView;
import com.ralleno.whhotel.widget.AbListView;
import com.ralleno.whhotel.widget.numberwheel.PriorityListener;
import com.ralleno.whhotel.widget.numberwheel.WheelDialog;
import com.ralleno.whhotel.widget.wheel.DateTimeDialog;
import com.ralleno.whhotel.widget.wheel.RefreshTimeInterface;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two tabs in one view: the dish grid, selected by the left button, and the booking form,
 * selected by the right button. Only one of the two is visible at a time.
 */
public class FoodFragment extends BaseFragment {

	/**
	 * Tag used for log calls and for the MobclickAgent page start and end events.
	 */
	private final String TAG = FoodFragment.class.getSimpleName();

	/**
	 * Request code for FoodListActivity; onActivityResult rebuilds the booking list only when this
	 * code comes back.
	 */
	private final int REQUEST_CODE_FOODLIST = 309;

	private AbGridView mGridView;
	/**
	 * Rebuilt from scratch every time message 4097 arrives; load-more pages are appended to
	 * listData and shown through notifyDataSetChanged on this adapter.
	 */
	private FoodGridAdater mAdapter;
	// data list
	private List<FoodItemData> listData = new ArrayList<FoodItemData>();
	/**
	 * Scratch buffer for one load-more page; it is filled on the AsyncTask worker and merged into
	 * listData in onPostExecute.
	 */
	private List<FoodItemData> listDataMore = new ArrayList<FoodItemData>();

	private Button mLeftMenuTV, mRightMenuTV;
	private RelativeLayout mLeftMenu, mListLayout, mRightMenu,
			mWelcomeLayout;
	private LinearLayout mBookLayout;
	private TextView mPersonTV, mTableTV,mPayDiscountTV,mInventoryTV;
	private ImageView mPersonReduceIV, mPersonPlusIV, mTableReduceIV;
	private Button mTablePlusIV;
	/**
	 * Both counters start at 1, and the minus buttons never take them below 1; in edit mode they
	 * come from the intent extras instead.
	 */
	private int personNum = 1, tableNum = 1;
	private String welcomeTime = null;
	private TextView mWelcomeTV, mPayPriceTV,mBookPriceTV;
	private AbListView mBookListView;
	// page start index
	private int start = 0;
	// page max num
	private int limit = 6;
	// list totalCount
	private int totalCount = 0;
	private FoodBookListAdapter mBookListAdapter;
	private List<FoodBookItemData> bookList = new ArrayList<FoodBookItemData>();
	private Button mBookBtn, mPayBtn;
	/**
	 * tablePrice is the sum of price times quantity for one table; totalPrice is kept equal to
	 * tablePrice times tableNum, e.g. dishes 20×2 and 15×1 give 55 per table and 165 for 3 tables.
	 */
	private double totalPrice = 0, tablePrice = 0;
	/**
	 * Failure texts set by worker threads just before they post 4098 or 4101; the handler compares
	 * them against fixed strings to choose a response.
	 */
	private String reason = null,orderReason = null;
	/**
	 * Dish ids joined by '|' with no trailing separator; it is rebuilt whenever the selection
	 * changes and is only used for emptiness checks in this class.
	 */
	private String foodIds = null;
	private EditText mMobileET = null;
	private PullToRefreshScrollView menuPullMoreView = null;// 下啦加载列表控件
	private String personPhone = null;
	private EditText mPersonNameET = null;
	private String personName = null;
	private LinearLayout mTopLayout;
	private double discount = 0;
	private String foodDiscount = null;
	/**
	 * 1 means wallet payment (discounted price is sent) and 2 means reservation only (full price
	 * is sent); the value chooses the dialog label, the success toast and the submitted price.
	 */
	private int isBook = 0;
	private Dialog passwordDialog;
	private int inventory = 0;
	private String inventoryReason = null;
	/**
	 * 1 means an existing order, identified by orderId, is being edited; that decides between the
	 * save and modify endpoints after password check.
	 */
	private int isModify = 0;
	private int orderId = 0;
	/**
	 * Prices shown to the user and sent for payment use two fixed decimals, e.g. 132 becomes
	 * "132.00".
	 */
	private DecimalFormat format =new DecimalFormat("######.00");
	private String loginphone = null;

	/**
	 * Quantity choices offered by the wheel dialog in the booking list, 1 through 18.
	 */
	private String[] numArray = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12","13","14","15","16","17","18" };
	/**
	 * The handler must exist before any worker thread is started below, because every background
	 * method reports back through it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on the main thread and is the only place where worker results reach views; each
		// case reads the fields that the worker set just before it posted.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent by loadData on success: if fewer items are shown than the server's
				// totalCount, pull-from-end paging is turned on; otherwise the grid's bottom
				// margin is cleared.
				case 4097:
					CommonUtils.hideProgressDialog();
					mAdapter = new FoodGridAdater(listData, mContext);
					if (mAdapter.getCount() < totalCount) {
						menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					} else {
						android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.bottomMargin = 0;
						mGridView.setLayoutParams(params);
					}
					mGridView.setAdapter(mAdapter);

					// Each pull from the end shows the time of the refresh and starts a
					// LoadMoreDataTask to fetch the next page.
					menuPullMoreView.setScrollingWhileRefreshingEnabled(true);
					menuPullMoreView
							.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

								@Override
								public void onRefresh(
										PullToRefreshBase<ScrollView> refreshView) {
									String label = DateUtils.formatDateTime(
											mContext,
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
									// 显示最后更新的时间
									refreshView.getLoadingLayoutProxy()
											.setLastUpdatedLabel(label);
									// 加载数据
									new LoadMoreDataTask().execute();
								}
							});
					break;
				// A reason of "认证失败" (authentication failed) logs the user out: it opens
				// LoginActivity, finishes every tracked activity and wipes the saved preferences,
				// including userId and token. The connection string is the one the catch blocks
				// set themselves.
				case 4098:
					CommonUtils.hideProgressDialog();
						if (reason.equals("认证失败")) {
							CommonUtils.showToast(mContext, reason);
							startActivity(new Intent(mContext,
									LoginActivity.class));
							AppManager.getInstance().killAllActivity();
							mApplication.mSharedPreferences.edit().clear()
									.commit();
						}else if(reason.equals("无法连接到服务器")){
							Toast.makeText(mContext, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, " 失败原因  "+reason,
									Toast.LENGTH_SHORT).show();
						}
					break;
				case 4101:
					CommonUtils.hideProgressDialog();
					if (orderReason.equals("认证失败")) {
						CommonUtils.showToast(mContext, orderReason);
						startActivity(new Intent(mContext,
								LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear()
								.commit();
					}else if(orderReason.equals("无法连接到服务器")){
						Toast.makeText(mContext, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, " 失败原因  "+orderReason,
								Toast.LENGTH_SHORT).show();
					}
					break;	
				// Password verified: the order is sent on a new thread, as a new order when
				// isModify is 0 and as a change to orderId otherwise.
				case 4112:
					if (isModify == 0) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							submitOrder();
						}
					}).start();
					} else {

						new Thread(new Runnable() {

							@Override
							public void run() {

								ModifyOrder();
							}
						}).start();

					}
					break;	
				case 4113:
					CommonUtils.hideProgressDialog();
					CommonUtils.showToast(mContext, "密码错误，请重新输入");
					break;	
				// Order accepted: the dialog closes, all booking state and shared dish selections
				// are cleared, and the order list is opened. isModify is reset so that a later
				// submit creates a new order.
				case 4100:
					CommonUtils.hideProgressDialog();
					hidePasswordDialog();
					if(isBook == 1){
						CommonUtils.showToast(mContext, "支付成功");
					}else if(isBook == 2){
						CommonUtils.showToast(mContext, "预订成功");
					}
					isModify = 0;
					bookList.clear();
					mApplication.mapFoodList.clear();
					mBookListView.setVisibility(View.GONE);
					mMobileET.setText("");
					mWelcomeTV.setText("");
					mPayPriceTV.setText("0.0");
					mBookPriceTV.setText("0.0");
					mPersonNameET.setText("");
					startActivity(new Intent(mContext,OrderListActivity.class));
					break;
				// Shows the remaining-table count that loadFoodRestData stored in inventory.
				case 4114:
					mInventoryTV.setText("（剩余桌数为"+inventory+"）");
					break;
				// Same three-way handling as 4098, but for failures of the inventory request.
				case 4115:
					if (inventoryReason.equals("认证失败")) {
						CommonUtils.showToast(mContext, inventoryReason);
						startActivity(new Intent(mContext,
								LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear()
								.commit();
					} else if (inventoryReason.equals("无法连接到服务器")) {
						Toast.makeText(mContext, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, " 失败原因  "+inventoryReason,
								Toast.LENGTH_SHORT).show();
					}
					break;	
				default:
					break;
				}
			}
		};
		View rootView = inflater.inflate(R.layout.fragment_food, container,
				false);

		mGridView = (AbGridView) rootView.findViewById(R.id.food_gridview);
		mLeftMenuTV = (Button) rootView.findViewById(R.id.food_menu_left_tv);
		mLeftMenu = (RelativeLayout) rootView
				.findViewById(R.id.food_menu_left_layout);
		mListLayout = (RelativeLayout) rootView
				.findViewById(R.id.food_list_layout);

		mBookLayout = (LinearLayout) rootView
				.findViewById(R.id.food_book_layout);
		mRightMenuTV = (Button) rootView.findViewById(R.id.food_menu_right_tv);
		mRightMenu = (RelativeLayout) rootView
				.findViewById(R.id.food_menu_right_layout);

		mPersonReduceIV = (ImageView) rootView
				.findViewById(R.id.food_person_reduce_iv);
		mPersonPlusIV = (ImageView) rootView
				.findViewById(R.id.food_person_plus_iv);
		mPersonTV = (TextView) rootView.findViewById(R.id.food_person_tv);

		mTableReduceIV = (ImageView) rootView
				.findViewById(R.id.food_table_reduce_iv);
		mTablePlusIV = (Button) rootView
				.findViewById(R.id.food_table_plus_iv);
		mTableTV = (TextView) rootView.findViewById(R.id.food_table_tv);

		mWelcomeLayout = (RelativeLayout) rootView
				.findViewById(R.id.food_welcome_layout);
		mWelcomeTV = (TextView) rootView.findViewById(R.id.food_welcome_tv);
		mPayPriceTV = (TextView) rootView.findViewById(R.id.food_pay_price_tv);

		mBookListView = (AbListView) rootView.findViewById(R.id.food_listview);
		
		mBookBtn = (Button) rootView.findViewById(R.id.food_wallet_book_btn);
		mPayBtn = (Button) rootView.findViewById(R.id.food_wallet_pay_btn);
		
		mMobileET = (EditText) rootView.findViewById(R.id.food_book_mobile);
		mPersonNameET = (EditText) rootView.findViewById(R.id.food_book_person_name);
		
		menuPullMoreView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.menu_pull_torefresh_scrollview);
		
		mTopLayout = (LinearLayout) rootView
				.findViewById(R.id.common_top_layout);
		mBookPriceTV = (TextView) rootView.findViewById(R.id.food_book_price_tv);
		mPayDiscountTV = (TextView) rootView.findViewById(R.id.food_pay_discount_tv);
		mInventoryTV = (TextView) rootView.findViewById(R.id.food_book_room_inventory);
		
		loginphone = mApplication.mSharedPreferences.getString("phoneNumber", null);
		personPhone = loginphone;
		personName = mApplication.mSharedPreferences.getString("personName", null);
		foodDiscount = mApplication.mSharedPreferences.getString("foodDiscount", null);
		
		// The launching activity's intent decides the mode; without the extra, the fragment starts
		// a new booking.
		isModify = getActivity().getIntent().getIntExtra("isModify", 0);
		if (isModify == 1) {// 重新修改

			orderId = getActivity().getIntent().getIntExtra("orderId", 0);
			personNum =getActivity().getIntent().getIntExtra("peoplenum", 0);
			tableNum = 	getActivity().getIntent().getIntExtra("tablenum", 0);
			personPhone = getActivity().getIntent().getStringExtra("phone");
			personName = getActivity().getIntent().getStringExtra("personName");
			welcomeTime = getActivity().getIntent().getStringExtra("arrivetime");
			// Edit mode opens straight on the booking tab, so only the inventory is fetched; the
			// grid is loaded later if the left tab is tapped while listData is empty.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					loadFoodRestData();
				}
			}).start();
			
			menuPullMoreView.setMode(PullToRefreshBase.Mode.DISABLED);
			mGridView.setVisibility(View.GONE);
			mBookLayout.setVisibility(View.VISIBLE);
			mLeftMenuTV.setTextColor(mContext.getResources().getColor(R.color.white));
			mRightMenuTV.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
		} else if (isModify == 0) {// 新预定
			// New booking starts on the dish grid with a progress dialog, which the 4097 or 4098
			// handler hides.
			CommonUtils.showProgreeDialog(mContext);
			new Thread(new Runnable() {

				@Override
				public void run() {
					loadData();
				}
			}).start();
		}
		// initView needs the mode fields set above, and initEvent needs the views that initView
		// fills in.
		initView();
		initEvent();
		return rootView;
	}

	/**
	 * Wires all click handlers; the date fields captured here are fixed when the view is created
	 * and are not refreshed later.
	 */
	private void initEvent() {
		Calendar cal = Calendar.getInstance();
		// The year is passed to DateTimeDialog with +110 and the day with −1; the pay and book
		// checks undo these offsets (−110, +1) when they build the current time string.
		final int currentYear = cal.get(Calendar.YEAR) + 110;
		final int currentMonth = cal.get(Calendar.MONTH);
		final int currentDay = cal.get(Calendar.DAY_OF_MONTH) - 1;
		final int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		final int currentMinute = cal.get(Calendar.MINUTE);

		mLeftMenuTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Loads the first page only when nothing has been fetched yet, so switching back
				// to this tab keeps the dishes already loaded.
				if (listData == null || listData.size() == 0) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							loadData();
						}
					}).start();
				}
				menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				mGridView.setVisibility(View.VISIBLE);
				mBookLayout.setVisibility(View.GONE);
				
				mLeftMenuTV.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
				mRightMenuTV.setTextColor(mContext.getResources().getColor(R.color.white));
			}
		});

		// Every switch to the booking tab asks the server again for the remaining table count.
		mRightMenuTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadFoodRestData();
					}
				}).start();
				menuPullMoreView.setMode(PullToRefreshBase.Mode.DISABLED);
				mGridView.setVisibility(View.GONE);
				mBookLayout.setVisibility(View.VISIBLE);
				mLeftMenuTV.setTextColor(mContext.getResources().getColor(R.color.white));
				mRightMenuTV.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
			}
		});

		// Opens the dish picker; on return, onActivityResult rebuilds the booking list from
		// mApplication.mapFoodList.
		mListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CommonUtils.L(TAG,"mApplication.mapFoodList.size==>"+mApplication.mapFoodList.size());
					startActivityForResult(new Intent(mContext,
							FoodListActivity.class), REQUEST_CODE_FOODLIST);
			}
		});

		// No upper limit is checked for the person count.
		mPersonPlusIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				personNum++;
				mPersonTV.setText(String.valueOf(personNum));
			}
		});

		mPersonReduceIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (personNum > 1) {
					personNum--;
					mPersonTV.setText(String.valueOf(personNum));
				}else{
					CommonUtils.showToast(mContext, "人数不能小于1");
				}
			}
		});

		// Adding a table adds one more tablePrice, which keeps totalPrice equal to tablePrice ×
		// tableNum; e.g. 55 per table goes from 110 to 165.
		mTablePlusIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tableNum++;
				mTableTV.setText(String.valueOf(tableNum));
				totalPrice += tablePrice;
				mPayPriceTV.setText("¥"+format.format(totalPrice*discount));
				mBookPriceTV.setText("¥"+String.valueOf(totalPrice));
			}
		});

		// The reverse of the plus button: it takes off one table's price and refuses to go below
		// one table.
		mTableReduceIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (tableNum > 1) {
					tableNum--;
					mTableTV.setText(String.valueOf(tableNum));
					totalPrice -= tablePrice;
					mPayPriceTV.setText("¥"+format.format(totalPrice*discount));
					mBookPriceTV.setText("¥"+String.valueOf(totalPrice));
				}else{
					CommonUtils.showToast(mContext, "桌数不能小于1");
				}
			}
		});
		// The dialog shows itself when constructed, so its reference is not kept; the callback
		// stores the chosen time as the string sent with the order.
		mWelcomeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RefreshTimeInterface refresh_date3 = new RefreshTimeInterface() {

					@Override
					public void refreshTime(String time) {
						welcomeTime = time;
						mWelcomeTV.setText(welcomeTime);
					}
					
				};
				@SuppressWarnings("unused")
				DateTimeDialog dateTime = new DateTimeDialog(
						mContext,refresh_date3, 
						Constants.SCREEN_WIDTH,
						Constants.SCREEN_HEIGHT * 37 / 100, 
						currentYear,
						currentMonth, 
						currentDay, 
						currentHour, 
						currentMinute);
			}
		});
		
		// The checks run in order and stop at the first failure: dishes chosen, arrival time set,
		// mobile present and valid, then the time check.
		mPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isBook = 1;
				String phone = mMobileET.getText().toString().trim();
				// Turns the captured values back into a real date, e.g. a month index of 0 becomes
				// 1 and a day passed as 14 becomes 15.
				String currentTime = (currentYear-110) + "-"
				+ (currentMonth + 1)// 得到月，因为从0开始的，所以要加1
				+ "-" + (currentDay + 1) + " " + currentHour + ":" + currentMinute;
				CommonUtils.L(TAG, "booklist.size=="+bookList.size()+"\nwelcomeTime=="+welcomeTime+"\nwelcomeTime=="+currentTime);
				// Both the local list and the shared map must be non-empty, because a delete in
				// the booking list removes from both.
				if (bookList.size() == 0 || mApplication.mapFoodList.size() == 0) {
					CommonUtils.showToast(mContext, "请先选择菜品");
				}else if (StringUtils.isBlank(welcomeTime)) {
					CommonUtils.showToast(mContext, "请先选择到店时间");
				}else if (StringUtils.isBlank(phone)) {
					CommonUtils.showToast(mContext, "请填写手机号");
				} else if (!StringUtils.isBlank(phone)
						&& !StringUtils.isMobilePhone(phone)) {
					CommonUtils.showToast(mContext, "请填写正确的手机号");
				}else if (CommonUtils.CompareDateTime(currentTime,welcomeTime)) {
					CommonUtils.showToast(mContext, "请选择正确的到店时间");
				}else {
				// A wallet payment shows the discounted total, e.g. 165 at discount 0.8 shows
				// "¥132.00".
				showPasswordDialog("¥"+format.format(totalPrice*discount));
				}
			}
		});
		
		// Same checks as pay, but isBook is 2, so the submit later sends the undiscounted total.
		mBookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isBook = 2;
				String phone = mMobileET.getText().toString().trim();
				String currentTime = (currentYear-110) + "-"
				+ (currentMonth + 1)// 得到月，因为从0开始的，所以要加1
				+ "-" + (currentDay + 1) + " " + currentHour + ":" + currentMinute;
				CommonUtils.L(TAG, "booklist.size=="+bookList.size()+"\nwelcomeTime=="+welcomeTime+"\nwelcomeTime=="+currentTime);
				if (bookList.size() == 0 || mApplication.mapFoodList.size() == 0) {
					CommonUtils.showToast(mContext, "请先选择菜品");
				}else if (StringUtils.isBlank(welcomeTime)) {
					CommonUtils.showToast(mContext, "请先选择到店时间");
				}else if (StringUtils.isBlank(phone)) {
					CommonUtils.showToast(mContext, "请填写手机号");
				} else if (!StringUtils.isBlank(phone)
						&& !StringUtils.isMobilePhone(phone)) {
					CommonUtils.showToast(mContext, "请填写正确的手机号");
				}else if (CommonUtils.CompareDateTime(currentTime,welcomeTime)) {
					CommonUtils.showToast(mContext, "请选择正确的到店时间");
				}else {
				// A reservation charges nothing now, so the dialog shows zero.
				showPasswordDialog("¥0.0");
					}
			}
		});
	}

	/**
	 * Fills the discount label and the contact fields, then either resets the selection for a new
	 * booking or rebuilds the booking list and totals for an edit.
	 */
	private void initView() {
		if (!StringUtils.isBlank(foodDiscount)) {
			discount = Double.parseDouble(foodDiscount);
			// Turns the stored discount into its label: 0.8 gives 80, then 8, so "8折"; 0.75 gives
			// 75, which is not a multiple of 10 and stays "75折".
			int disInt = (int) (discount*100);
			
			if (disInt%10 == 0) {
				disInt = disInt/10;
			} else {
				disInt = disInt/10*10 + disInt%10;
			}
			String disStr = String.valueOf(disInt);
			mPayDiscountTV.setText(disStr+"折");
		}
		mPersonNameET.setText(personName);
		mMobileET.setText(personPhone);
		
		// A new booking starts with an empty shared selection, so dishes from an earlier visit are
		// not carried over.
		if (isModify == 0) {
			mApplication.mapFoodList.clear();
			bookList.clear();
			welcomeTime = null;
		} else if (isModify == 1) {
			bookList.clear();
			foodIds = null;
			tablePrice = 0;
			totalPrice = 0;
			mPersonTV.setText(String.valueOf(personNum));
			mTableTV.setText(String.valueOf(tableNum));
			mWelcomeTV.setText(welcomeTime);
			
			// Each map value is "name|price|quantity"; a stored quantity of 0 is shown and priced
			// as 1.
			for (int id : mApplication.mapFoodList.keySet()) {// 显示已预定菜单
				FoodBookItemData itemData = new FoodBookItemData();
				String value = mApplication.mapFoodList.get(id);
				itemData.setId(id);
				itemData.setName(value.split("\\|")[0]);
				itemData.setPrice(value.split("\\|")[1]);
				int number = Integer.parseInt(value.split("\\|")[2]);
				if (number == 0) {
					number =1;
				}
				itemData.setNumber(number);
				bookList.add(itemData);
				CommonUtils.L(TAG, "已预订菜品initView==" + id + "=" + value);
				// Adds price × quantity for one table, e.g. "Soup|20|2" adds 40.
				tablePrice += Double.parseDouble(value.split("\\|")[1])*number;
				if (StringUtils.isBlank(foodIds)) {
					foodIds = id + "|";
				} else {
					foodIds += id + "|";
				}
			}
			// The separator is stripped only after the loop, so "3|7|" becomes "3|7".
			if (!StringUtils.isBlank(foodIds)) {
				mBookListView.setVisibility(View.VISIBLE);
				if (foodIds.endsWith("|")) {
					foodIds = foodIds.substring(0, foodIds.length() - 1);
				}
				// totalPrice was zeroed above, so this sets it to tablePrice × tableNum taken from
				// the intent.
				totalPrice += tablePrice*tableNum;
				mBookListAdapter = new FoodBookListAdapter(bookList);
				mBookListView.setAdapter(mBookListAdapter);
			}else{
				mBookListView.setVisibility(View.GONE);
			}
			mPayPriceTV.setText("¥"+format.format(totalPrice*discount));
			mBookPriceTV.setText("¥"+String.valueOf(totalPrice));
		}
		// Moving focus to the top layout keeps the name and mobile fields from taking focus when
		// the view opens.
		mTopLayout.setFocusable(true);
		mTopLayout.setFocusableInTouchMode(true);
		mTopLayout.requestFocus();
		
		CommonUtils.onViewStateChanged(mTablePlusIV);
	}

	/**
	 * Runs on a worker thread. It fetches one page at offset start, size limit, replaces listData
	 * with it, records totalCount, and posts 4097. Server refusals post 4098, and unparseable
	 * responses post 4098 with the connection message.
	 */
	private void loadData() {
		listData.clear();
		QueryFoodEntity entity = new QueryFoodEntity(
				1,
				mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null),
				limit, start);

		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString(
				"http://203.0.113.10/hotelclient/website/menu/list",
				params);
		CommonUtils.L(TAG, result);
		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			// records holds a JSON array string, which Gson turns into FoodItemData objects using
			// the TypeToken's generic type.
			if (success) {
				String records = object.getString("records");
				totalCount = object.getInt("totalCount");
				Type listType = new TypeToken<List<FoodItemData>>() {
				}.getType();
				List<FoodItemData> listVo = gson.fromJson(records, listType);
				if (listVo != null && listVo.size() != 0) {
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

	/** 加载更多 **/
	private void loadData(List<FoodItemData> mListData) {
		// Load-more variant: it fills the given list with fresh FoodItemData copies of each record
		// and leaves totalCount and listData untouched. A parse failure is only printed, so the
		// page simply comes back empty.
		mListData.clear();
		QueryFoodEntity entity = new QueryFoodEntity(
				1,
				mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null),
				limit, start);

		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString(
				"http://203.0.113.10/hotelclient/website/menu/list",
				params);
		CommonUtils.L(TAG, result);
		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				String records = object.getString("records");
				Type listType = new TypeToken<List<FoodItemData>>() {
				}.getType();
				List<FoodItemData> listVo = gson.fromJson(records, listType);
				if (listVo != null && listVo.size() != 0) {
					for (int i = 0; i < listVo.size(); i++) {
						FoodItemData oldData = listVo.get(i);
						FoodItemData newData = new FoodItemData();
						newData.setId(oldData.getId());
						newData.setThumbnail(oldData.getThumbnail());
						newData.setName(oldData.getName());
						newData.setContent(oldData.getContent());
						newData.setDescription(oldData.getDescription());
						newData.setImages(oldData.getImages());
						newData.setPrice(oldData.getPrice());
						newData.setIscollect(oldData.getIscollect());
						mListData.add(newData);
					}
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
	 * Recomputes the booking from the shared map each time the dish picker returns, whatever
	 * resultCode it gives, so any changes made there take over completely.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_FOODLIST:// 返回菜单列表
			// Reset before the rebuild so that totals are not added twice to earlier values.
			bookList.clear();
			tablePrice = 0;
			totalPrice = 0;
			foodIds = null;
			CommonUtils.L(TAG, "REQUEST_CODE_FOODLIST HAS BEEN CALLED");
			for (int id : mApplication.mapFoodList.keySet()) {// 显示已预定菜单
				FoodBookItemData itemData = new FoodBookItemData();
				String value = mApplication.mapFoodList.get(id);
				itemData.setId(id);
				itemData.setName(value.split("\\|")[0]);
				itemData.setPrice(value.split("\\|")[1]);
				int number = Integer.parseInt(value.split("\\|")[2]);
				if (number == 0) {
					number =1;
				}
				itemData.setNumber(number);
				bookList.add(itemData);
				CommonUtils.L(TAG, "已预订菜品==" + id + "=" + value);
				tablePrice += Double.parseDouble(value.split("\\|")[1])*number;
				if (StringUtils.isBlank(foodIds)) {
					foodIds = id + "|";
				} else {
					foodIds += id + "|";
				}
				CommonUtils.L(TAG, "已预订菜品Id==" + foodIds);
			}
			if (!StringUtils.isBlank(foodIds)) {
				mBookListView.setVisibility(View.VISIBLE);
				if (foodIds.endsWith("|")) {
					foodIds = foodIds.substring(0, foodIds.length() - 1);
				}
				// The current tableNum is kept across picker visits, e.g. 55 per table with 2
				// tables gives 110.
				totalPrice += tablePrice*tableNum;
				mBookListAdapter = new FoodBookListAdapter(bookList);
				mBookListView.setAdapter(mBookListAdapter);
			}else{
				mBookListView.setVisibility(View.GONE);
			}
			mPayPriceTV.setText("¥"+format.format(totalPrice*discount));
			mBookPriceTV.setText("¥"+String.valueOf(totalPrice));
			break;

		default:
			break;
		}
	}
	
	/** 提交订单 **/
	private void submitOrder() {
		// Runs on a worker thread after the password check. It builds the order JSON from the form
		// and counters and posts it to the save endpoint through getHttpStringEncrypt, then posts
		// 4100 or 4101.
		try {
			JSONObject params = new JSONObject();
			params.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
			params.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", null));
			params.put("mobile", mMobileET.getText().toString().trim());
			params.put("personCount", personNum);
			params.put("tableCount", tableNum);
			params.put("type", isBook);
			// A reservation sends the full total; a wallet payment sends the discounted total in
			// two-decimal form.
			if (isBook == 2) {
			params.put("price", String.valueOf(totalPrice));
			} else if (isBook == 1) {
				params.put("price", format.format(totalPrice*discount));	
			}
			params.put("time", welcomeTime);
			params.put("name", mPersonNameET.getText().toString().trim());
			Gson gson = new Gson();
			// The dish list goes in as a JSON string value, not as a nested array.
			params.put("foodList",gson.toJson(bookList));
			for (FoodBookItemData dat : bookList) {
				CommonUtils.L(TAG, "foodList.number==>"+dat.getNumber());
			}
			params.put("siteId", 1);
			
			String result = HttpUtils
					.getHttpStringEncrypt(
							"http://203.0.113.10/hotelclient/website/menuorder/save",
							params.toString());
			CommonUtils.L(TAG, result);
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {

				mHandler.sendEmptyMessage(4100);
			} else {
				orderReason = object.getString("reason");
				mHandler.sendEmptyMessage(4101);
			}
		} catch (JSONException e) {
			// Any JSON problem, building the request or parsing the reply, is reported to the user
			// as a connection failure.
			orderReason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4101);
		}
	}
	/**
	 * Builds and shows a new modal password dialog each time; it is stored in passwordDialog so
	 * that the 4100 handler can close it.
	 */
	private void showPasswordDialog(String money) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View loading = inflater.inflate(R.layout.dialog_pay_password_confirm,
				null);
		final ProgressBar pBar = (ProgressBar) loading
				.findViewById(R.id.widget110);
		final RelativeLayout layout = (RelativeLayout) loading
				.findViewById(R.id.dialog_password_layout);
		final EditText passwordET = (EditText) loading
				.findViewById(R.id.dialog_password_et);
		final TextView submitTV = (TextView) loading
				.findViewById(R.id.dialog_password_submit);
		final TextView moneyTV = (TextView) loading
				.findViewById(R.id.dialog_password_money);
		final TextView typeTV = (TextView) loading
				.findViewById(R.id.dialog_password_type);
		final ImageView closeTV = (ImageView) loading
				.findViewById(R.id.dialog_password_close);
		final CheckBox passwordVisibleCB = (CheckBox) loading
				.findViewById(R.id.dialog_password_visible);

		// 自定义布局的高度

		int dWidth = Constants.SCREEN_WIDTH - 40;
		int dHight = Constants.SCREEN_HEIGHT * 1 / 2;
		// Tapping outside does not close it; only the close icon or a successful order does.
		passwordDialog = new Dialog(mContext, R.style.msg_dialog);
		passwordDialog.setCanceledOnTouchOutside(false);
		passwordDialog
				.setContentView(loading, new RelativeLayout.LayoutParams(dWidth, dHight));
		passwordDialog.show();
		// 延时后隐藏加载进度，显示密码输入区域
		Handler handl = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1024) {
					pBar.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				}

			}
		};
		// The password area appears after a fixed 2000 ms delay, and until then only the progress
		// bar is visible.
		Message msg = new Message();
		msg.what = 1024;
		handl.sendMessageDelayed(msg, 2000);
		if (isBook == 1) {
			typeTV.setText("钱包支付");
		} else if (isBook == 2) {
			typeTV.setText("预订");
		}
		moneyTV.setText(money);

		passwordVisibleCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Switching the input type moves the cursor, so it is put back at the end
						// of the text each time.
						if (isChecked) {
							passwordET
									.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							Editable etable = passwordET.getText();
							Selection.setSelection(etable, etable.length());
						} else {
							passwordET
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							Editable etable = passwordET.getText();
							Selection.setSelection(etable, etable.length());
						}
					}
				});

		submitTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty password is refused locally; anything else is checked on a worker
				// thread behind a progress dialog.
				final String password = passwordET.getText().toString().trim();
				if (StringUtils.isBlank(password)) {
					CommonUtils.showToast(mContext, "密码不能为空");
				} else {
					CommonUtils.showProgreeDialog(mContext);
					new Thread(new Runnable() {

						@Override
						public void run() {
							vertifyPassword(password);
						}
					}).start();
				}
			}
		});
		closeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passwordDialog.dismiss();
			}
		});
	}
	
	/**
	 * The null check covers an order finishing when no dialog has been opened yet.
	 */
	private void hidePasswordDialog() {
		if (passwordDialog != null && passwordDialog.isShowing()) {
			passwordDialog.dismiss();
		}
	}
	
	/**
	 * Verifies the password by sending a login request with the phone number saved at login and
	 * this device's JPush registration id. Success posts 4112, which starts the order; any failure
	 * or unparseable reply posts 4113.
	 */
	private void vertifyPassword(String password){
		QueryEntityLogin entity = null;
			try {
				entity = new QueryEntityLogin(loginphone, password, 1,
				JPushInterface.getRegistrationID(mContext));
			
				Gson gson = new Gson();
				String params = gson.toJson(entity);
				String result = HttpUtils
						.getHttpString(
								"http://203.0.113.10/hotelclient/website/user/login",
								params);
				CommonUtils.L(TAG, "vertifyPassword---->"+result);
				JSONObject dataJson = new JSONObject(result);
				boolean success = dataJson.getBoolean("success");
				if (success) {
					mHandler.sendEmptyMessage(4112);
				}else {
					mHandler.sendEmptyMessage(4113);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(4113);
			}
	}
    /***
     * 计算开始的位置 
     * 
     * int start
     ***/
	private void calculate() {
		// Sets the next page offset from what the grid already shows and shrinks the last page to
		// what remains: with 12 shown of 14 and limit 6, start becomes 12 and limit becomes 2.
		int current = mAdapter.getCount();
		if (limit + current < totalCount) {
			start = current;
		} else {
			start = current;
			limit = totalCount - current;
		}
	}
	
	/**
	 * Runs on a worker thread and asks for the remaining table count. Success stores it and posts
	 * 4114, and a refusal posts 4115. A parse failure is only printed.
	 */
	private void loadFoodRestData() {
		QueryHouseIdEntity entity = new QueryHouseIdEntity(1,mApplication.mSharedPreferences.getInt("userId", 0),mApplication.mSharedPreferences.getString("secrettoken", null),0);
		
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString(
				"http://203.0.113.10/hotelclient/website/inventory/rest", params);
		CommonUtils.L(TAG, result);
		JSONObject object;
		try {
			object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				inventory = object.getInt("inventory");
				mHandler.sendEmptyMessage(4114);
			} else {
				inventoryReason = object.getString("reason");
				mHandler.sendEmptyMessage(4115);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 修改订单 **/
	private void ModifyOrder() {
		// The same request as submitOrder with orderid added, sent to the modify endpoint; it is
		// chosen when isModify is 1.
		try {
			JSONObject params = new JSONObject();
			params.put("userId",
					mApplication.mSharedPreferences.getInt("userId", 0));
			params.put("secrettoken", mApplication.mSharedPreferences
					.getString("secrettoken", null));
			params.put("mobile", mMobileET.getText().toString().trim());
			params.put("personCount", personNum);
			params.put("tableCount", tableNum);
			params.put("orderid", orderId);
			params.put("type", isBook);
			if (isBook == 2) {
				params.put("price", String.valueOf(totalPrice));
			} else if (isBook == 1) {
				params.put("price", format.format(totalPrice*discount));	
			}
			params.put("time", welcomeTime);
			params.put("name", mPersonNameET.getText().toString().trim());
			Gson gson = new Gson();
			params.put("foodList", gson.toJson(bookList));
			for (FoodBookItemData dat : bookList) {
				CommonUtils.L(TAG,"foodList.number==>"+dat.getNumber());
			}
			params.put("siteId", 1);
			String result = HttpUtils
					.getHttpStringEncrypt(
							"http://203.0.113.10/hotelclient/website/menuorder/modify",
							params.toString());
			CommonUtils.L("TAG", result);
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {

				mHandler.sendEmptyMessage(4100);
			} else {
				orderReason = object.getString("reason");
				mHandler.sendEmptyMessage(4101);
			}
		} catch (JSONException e) {
			orderReason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4101);
		}
	}
	
	/**
	 * Loads the next page off the main thread and merges it into the grid on the main thread.
	 */
	private class LoadMoreDataTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			// Work is done only while the view is in pull-from-end mode; otherwise onPostExecute
			// merges an unchanged, possibly empty buffer.
			if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				listDataMore.clear();
				calculate();
				loadData(listDataMore);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// listData is only appended to here, on the UI thread, so the adapter never sees it
			// change mid-layout.
			listData.addAll(listDataMore);// 在UI线程修改列表数据
			mAdapter.notifyDataSetChanged();

			CommonUtils.L(TAG, "start-selection==>" + start);
			mGridView.setSelection(start + 1);// 定位恢复原始位置
			mGridView.invalidate();
			// Once every item is shown, paging is switched off, and the "all data loaded" toast
			// appears only if a pull was active.
			if (totalCount <= mAdapter.getCount()) {
				if (menuPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					CommonUtils.showToast(mContext, "数据全部加载完毕");
					menuPullMoreView.onRefreshComplete();
				}
				menuPullMoreView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				menuPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
			menuPullMoreView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.L(TAG, "onResume");
		MobclickAgent.onPageStart(TAG);
		// Folds the offset into the size and restarts at zero, so a new request fetches every item
		// loaded so far in one page, e.g. start 6, limit 6 becomes start 0, limit 12.
		limit = start + limit;
		start = 0;
	}

	/**
	 * Applies the same offset-to-size folding as onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		CommonUtils.L(TAG, "onPause");
		MobclickAgent.onPageEnd(TAG);
		limit = start + limit;
		start = 0;
	}

	/**
	 * Shows the chosen dishes with their quantity and line price. Its list is the same bookList
	 * object, so edits here change the data that submitOrder and ModifyOrder send.
	 */
	private class FoodBookListAdapter extends BaseAdapter {
		List<FoodBookItemData> list;

		public FoodBookListAdapter(List<FoodBookItemData> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Copied into a final local so that the click callbacks below can refer to this row's
			// index.
			final int position1 = position;
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.food_book_listview_item, null);
				holder.num = (TextView) convertView
						.findViewById(R.id.food_book_listview_num);
				holder.name = (TextView) convertView
						.findViewById(R.id.food_book_listview_name);
				holder.price = (TextView) convertView
						.findViewById(R.id.food_book_listview_price);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.food_book_listview_delete);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getName());
			final String foodPrice = list.get(position).getPrice();
			// The row price is unit price times quantity, e.g. 20 × 2 shows ¥40.0.
			holder.price.setText("¥"+Double.parseDouble(foodPrice)
					* list.get(position).getNumber());
			holder.num.setText("x"+list.get(position).getNumber());

			final Holder holderCopy = holder;
			holderCopy.num.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the quantity opens a wheel of 1 to 18; the choice updates the row,
					// the shared map and both totals.
					new WheelDialog(mContext,numArray,5,new PriorityListener() {
						
						@Override
						public void refreshDataUI(String strSelected) {
							holderCopy.num.setText("x"+strSelected);
							double totalFoodPrice = Double.parseDouble(foodPrice) * Integer.parseInt(strSelected);
							holderCopy.price.setText("¥"+format.format(totalFoodPrice));
							
							list.get(position1).setNumber(Integer.parseInt(strSelected));
							CommonUtils.L(TAG, "菜品数量-->"+list.get(position1).getNumber());
							// Recomputes every total from scratch rather than adjusting it, so
							// earlier rounding or edits cannot build up.
							totalPrice = 0;
							tablePrice = 0;
							for (int i = 0; i < list.size(); i++) {
								tablePrice+=Double.parseDouble(list.get(i).getPrice())*list.get(i).getNumber();
								// Writes each dish back into the shared map in the same
								// "name|price|quantity" form that initView and onActivityResult
								// parse.
								mApplication.mapFoodList.put(list.get(i).getId(), list.get(i).getName()+"|"+list.get(i).getPrice()+"|"+list.get(i).getNumber());
							}
							totalPrice += tablePrice*tableNum;
							mPayPriceTV.setText("¥"+format.format(totalPrice*discount));
							mBookPriceTV.setText("¥"+String.valueOf(totalPrice));
						}
					});
				}
			});
			// Removes one dish from the booking, from the shared map, and from both totals.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 单桌菜的总价格减去当前价格，再购买这份菜的总价格中减去
					tablePrice -= Double.parseDouble(list.get(position1).getPrice()) 
								* list.get(position1).getNumber();
					// The dish is charged once per table, so removing 20 × 2 with 3 tables takes
					// 40 off tablePrice and 120 off totalPrice.
					totalPrice -= Double.parseDouble(list.get(position1).getPrice())
								* list.get(position1).getNumber()*tableNum;
					CommonUtils.L(TAG, "删除后每桌单价-->" + tablePrice);
					CommonUtils.L(TAG, "删除后总价-->" + totalPrice);
					mPayPriceTV.setText("¥"+format.format(totalPrice*discount));
					mBookPriceTV.setText("¥"+String.valueOf(totalPrice));

					// 删除购买菜单list.get(position)的数据
					mApplication.mapFoodList.remove(list.get(position1).getId());
					// Removing from list also removes from bookList, because they are the same
					// object.
					list.remove(position1);
					foodIds = null;
					CommonUtils.L(TAG, "list.size()-->" + list.size());
					
					// With no dishes left, the table count goes back to one.
					if (list.size() == 0) {
						tableNum = 1;
						mTableTV.setText(String.valueOf(tableNum));
					}
					// 再遍历集合获取菜单ID
					for (int i = 0; i < list.size(); i++) {
						// Rebuilds the id string from the items that remain, then strips the
						// trailing separator.
						if (StringUtils.isBlank(foodIds)) {
							foodIds = list.get(i).getId() + "|";
						} else {
							foodIds += list.get(i).getId() + "|";
						}
					}
					if (!StringUtils.isBlank(foodIds)
							&& foodIds.endsWith("|")) {
						foodIds = foodIds.substring(0,
								foodIds.length() - 1);
					}
					// Redraws the rows so that their indices match the list after the removal.
					mBookListAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's views on the recycled convertView so that findViewById runs only once
		 * per inflated row.
		 */
		class Holder {
			TextView num, name, price;
			ImageView delete;
		}
	}

}
