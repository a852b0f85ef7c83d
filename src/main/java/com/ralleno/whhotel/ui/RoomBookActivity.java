/*
 * Runs a room booking screen. It reads the room, unit price and discount from the launching intent
 * and stored preferences, lets the user pick dates, arrival time, guest count and room count, and
 * keeps the full and discounted totals in step with them. Network calls run on plain background
 * threads that store their outcome in fields and then post a message code to mHandler, which
 * updates views on the main thread. Paying or booking first passes local checks, then a password
 * dialog whose entry is verified by logging in again; only then does submitOrder, or ModifyOrder
 * when isModify is 1, run.
 */
package com.ralleno.whhotel.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.Constants;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.QueryEntityLogin;
import com.ralleno.whhotel.model.QueryHouseIdEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.StringUtils;
import com.ralleno.whhotel.widget.wheel.DateDialog;
import com.ralleno.whhotel.widget.wheel.DateTimeDialog;
import com.ralleno.whhotel.widget.wheel.RefreshTimeInterface;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SimpleDateFormat is built without an explicit Locale in this class, which is the lint warning
 * being suppressed.
 */
@SuppressLint("SimpleDateFormat")
public class RoomBookActivity extends BaseActivity {

	/**
	 * Serves both as the log tag and as the page name reported to analytics in onResume and
	 * onPause.
	 */
	private final String TAG = RoomBookActivity.class.getSimpleName();
	/** 返回  */
	private TextView mBackTV;
	/** 人数减少、增加 */
	private ImageView mPersonReduceIV, mPersonPlusIV;
	/** 步骤1，修改入住时间 */
	private LinearLayout mEnterLayout, mExitLayout;
	/** 修改到店时间 */
	private RelativeLayout mWelcomeLayout;
	/** 步骤2，人数 */
	private TextView mPersonTV;
	/** 步骤2，修改入住房间数 */
	private ImageView mRoomReduceIV, mRoomPlusIV;
	/** 步骤2，房间数 */
	private TextView mRoomTV;
	/** 入住日期 */
	private TextView mEnterMonthTV, mEnterDayTV;
	/** 离店日期 */
	private TextView mExitMonthTV, mExitDayTV;
	/** 欢迎时间 */
	private TextView mWelcomeTV;
	/** 士多电话 */
	private Button mCallBtn;
	/** 房间名称 */
	private TextView mRoomNameTV;
	/** 购买人数  */
	private int personNum = 1;
	/** 购买房间数  */
	private int roomNum = 1;
	/** 士多电话 */
	private String mCallPhone = null;
	/**
	 * Defaults to the login phone and is replaced by the intent's "phone" extra when modifying; it
	 * only prefills mMobileET, and orders send whatever that field holds at submit time.
	 */
	private String personPhone = null;
	/** 支付价格 */
	private TextView mPayPriceTV;
	/**
	 * Shows the undiscounted total, formatted with String.valueOf, so 400 appears as "¥400.0"
	 * rather than with two fixed decimals.
	 */
	private TextView mBookPriceTV;
	/** 原价 */
	private double mSinglePrice = 0;
	/**
	 * Always mSinglePrice * dayNum * roomNum, recomputed whenever dates or room count change; the
	 * discounted amount is never stored and is derived as mTotalPrice * discount at each use.
	 */
	private double mTotalPrice = 0;
	/** 支付折扣 */
	private TextView mPayDiscountTV;
	/** 入住、离店时间 */
	private String enterDate = null;
	/**
	 * Both dates are "yyyy-MM-dd" strings; the code splits them on '-' and takes index 0, 1 and 2
	 * as year, month and day.
	 */
	private String leaveDate = null;
	/** 入住天数  */
	private int dayNum = 1;
	/** 预定、支付标记 */
	private int isBook = 0;
	/** 支付、预定 */
	private Button mPayBtn = null, mBookBtn = null;
	/** 欢迎时间 */
	private String welcomeTime = null;
	/** roomId */
	private int roomId = 0;
	/** 手机号 */
	private EditText mMobileET = null;
	/** 入住人 */
	private EditText mPersonNameET = null;
	/**
	 * Written by a worker thread just before it posts a failure code, then read by mHandler on the
	 * main thread, so it must be set before sendEmptyMessage.
	 */
	private String orderReason = null;
	/**
	 * Starts from preferences and is overridden by the "personName" extra in modify mode; it only
	 * prefills mPersonNameET.
	 */
	private String personName = null;
	/** 密码输入框 */
	private Dialog passwordDialog;
	/** 折扣 */
	private double discount = 0;
	/**
	 * Must hold a numeric string, because initView parses it with Double.parseDouble and a null or
	 * non-numeric value throws.
	 */
	private String roomDiscount = null;
	/** 房间数量 */
	private TextView mInventoryTV = null;
	/**
	 * Filled by loadHouseRestData on a worker thread and shown when message 0x1012 arrives.
	 */
	private int inventory = 0;
	/**
	 * Set from the server's "reason" or from the JSON catch block, then compared against fixed
	 * texts in the 0x1013 branch.
	 */
	private String inventoryReason = null;
	/** 转换浮点数 */
	private DecimalFormat format = new DecimalFormat("######.00");
	
	/** 是否是修改订单 */
	private int isModify = 0;
	/**
	 * Only read by ModifyOrder, where it is sent as "orderid".
	 */
	private int orderId = 0;
	/**
	 * Used to re-login when verifying the payment password, so the check is tied to the stored
	 * account, not to the editable mobile field.
	 */
	private String loginPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_book); 
		// Must exist before any worker thread starts, since every thread below posts its result
		// here and all view updates happen in this callback on the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0x1001:// 密码验证成功
					// The verified password leads to a new order or to an update of orderId,
					// depending on how the screen was launched.
					if (isModify == 0) {
						// The submit runs off the main thread because it makes a blocking HTTP
						// call; it reports back through this same handler.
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

				// Hides the progress shown by the dialog's submit button but leaves the password
				// dialog open so the user can retry.
				case 0x1002:// 密码输入错误
					CommonUtils.hideProgressDialog();
					CommonUtils.showToast(RoomBookActivity.this, "密码错误，请重新输入");
					break;

				case 0x1005:// 预定失败，原因
					CommonUtils.hideProgressDialog();
					// The "认证失败" reason sends the user to the login screen, closes all activities
					// through AppManager and clears every stored preference, including the token
					// and user id.
					if (orderReason.equals("认证失败")) {
						CommonUtils.showToast(RoomBookActivity.this, orderReason);

						startActivity(new Intent(RoomBookActivity.this, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					}else if (orderReason.equals("无法连接到服务器")) {
						Toast.makeText(RoomBookActivity.this, "支付失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RoomBookActivity.this, " 失败原因  " + orderReason,
								Toast.LENGTH_SHORT).show();
					}
					break;

				// Both success codes share this path: the progress and password dialogs are
				// closed, a toast chosen by isBook is shown, and the order list opens.
				case 0x1004:// 预定成功
				case 0x1010:// 修改订单成功
					CommonUtils.hideProgressDialog();
					
					hidePasswordDialog();
					if (isBook == 1) {
						CommonUtils.showToast(RoomBookActivity.this, "支付成功");
					} else if (isBook == 2) {
						CommonUtils.showToast(RoomBookActivity.this, "预订成功");
					}
					startActivity(new Intent(RoomBookActivity.this,
							OrderListActivity.class));

					break;

				// Clears the progress dialog shown in onCreate once the stock count has been
				// stored in inventory.
				case 0x1012:// 房间库存量
					CommonUtils.hideProgressDialog();
					mInventoryTV.setText("（剩余房间数为" + inventory + "）");
					break;

				// Same auth-failure handling as for orders; other reasons are shown as toasts.
				case 0x1013:// 加载库存量失败，原因
					CommonUtils.hideProgressDialog();
					if (inventoryReason.equals("认证失败")) {
						CommonUtils.showToast(RoomBookActivity.this, inventoryReason);

						startActivity(new Intent(RoomBookActivity.this, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} else {
						CommonUtils.showToast(RoomBookActivity.this, " 失败原因 " + inventoryReason);
						if (inventoryReason.equals("无法连接到服务器")) {
							Toast.makeText(RoomBookActivity.this, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RoomBookActivity.this, " 失败原因  " + inventoryReason, Toast.LENGTH_SHORT).show();
						}
					}
					break;
					
				// Failure of an order update, handled like a failed new order.
				case 0x1011:// 修改订单失败
					CommonUtils.hideProgressDialog();
					if (orderReason.equals("认证失败")) {
						CommonUtils.showToast(RoomBookActivity.this, orderReason);
						
						startActivity(new Intent(RoomBookActivity.this, LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					}else if (orderReason.equals("无法连接到服务器")) {
						Toast.makeText(RoomBookActivity.this, "支付失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RoomBookActivity.this, " 失败原因  " + orderReason,
								Toast.LENGTH_SHORT).show();
					}
					break;
					
				default:
					break;
				}
			}
		};

		mBackTV = (TextView) findViewById(R.id.common_back_tv);
		mPersonReduceIV = (ImageView) findViewById(R.id.room_book_person_reduce_iv);
		mPersonPlusIV = (ImageView) findViewById(R.id.room_book_person_plus_iv);
		mPersonTV = (TextView) findViewById(R.id.room_book_person_tv);
		mRoomReduceIV = (ImageView) findViewById(R.id.room_book_room_reduce_iv);
		mRoomPlusIV = (ImageView) findViewById(R.id.room_book_room_plus_iv);
		mRoomTV = (TextView) findViewById(R.id.room_book_room_tv);
		mEnterLayout = (LinearLayout) findViewById(R.id.room_book_enter_layout);
		mEnterDayTV = (TextView) findViewById(R.id.room_book_enter_day_tv);
		mEnterMonthTV = (TextView) findViewById(R.id.room_book_enter_month_tv);
		mExitLayout = (LinearLayout) findViewById(R.id.room_book_exit_layout);
		mExitDayTV = (TextView) findViewById(R.id.room_book_exit_day_tv);
		mExitMonthTV = (TextView) findViewById(R.id.room_book_exit_month_tv);
		mWelcomeLayout = (RelativeLayout) findViewById(R.id.room_book_welcome_layout);
		mWelcomeTV = (TextView) findViewById(R.id.room_book_welcome_tv);
		mCallBtn = (Button) findViewById(R.id.room_book_call);
		mRoomNameTV = (TextView) findViewById(R.id.room_book_name);
		mPayPriceTV = (TextView) findViewById(R.id.room_pay_price_tv);
		mBookPriceTV = (TextView) findViewById(R.id.room_book_price_tv);
		mPayDiscountTV = (TextView) findViewById(R.id.room_pay_discount_tv);
		mBookBtn = (Button) findViewById(R.id.room_wallet_book_btn);
		mPayBtn = (Button) findViewById(R.id.room_wallet_pay_btn);
		mMobileET = (EditText) findViewById(R.id.room_book_mobile);
		mPersonNameET = (EditText) findViewById(R.id.room_book_person_name);
		mInventoryTV = (TextView) findViewById(R.id.room_book_room_inventory);
		
		// Number offered by the call button; if absent it stays null and appears as "null" in the
		// dialog text and tel: URI.
		mCallPhone = mApplication.mSharedPreferences.getString("phone", null);
		
		loginPhone = mApplication.mSharedPreferences.getString("phoneNumber", null);
		personPhone = loginPhone;
		roomDiscount = mApplication.mSharedPreferences.getString("roomDiscount", null);
		personName = mApplication.mSharedPreferences.getString("personName", null);
		
		// The "roomPrice" extra must be a parseable decimal string or parseDouble throws before
		// the view is built.
		roomId = getIntent().getIntExtra("roomId", 0);
		isModify =  getIntent().getIntExtra("isModify", 0);
		name = getIntent().getStringExtra("name");
		mSinglePrice = Double.parseDouble(getIntent().getStringExtra("roomPrice"));
		// In modify mode the counts, dates, arrival time, name and phone come from the existing
		// order; missing count extras fall back to 0, not 1.
		if (isModify == 1) {
			orderId = getIntent().getIntExtra("orderId", 0);
			personNum = getIntent().getIntExtra("peoplenum", 0);
			roomNum = getIntent().getIntExtra("roomnum", 0);
			welcomeTime = getIntent().getStringExtra("arrivetime");
			enterDate = getIntent().getStringExtra("enterDate");
			leaveDate = getIntent().getStringExtra("leaveDate");
			personName = getIntent().getStringExtra("personName");
			personPhone = getIntent().getStringExtra("phone");
		}
		
		CommonUtils.L(TAG, "mSinglePrice==" + mSinglePrice);
		CommonUtils.L(TAG, "mCallPhone==" + mCallPhone);
		CommonUtils.L(TAG, "buyerPhone==" + personPhone);
		
		// Must run after the extras are read, since initView derives dates, day count and prices
		// from these fields.
		initView(isModify);

		// This progress dialog stays up until the stock request posts 0x1012 or 0x1013.
		CommonUtils.showProgreeDialog(this);

		// Room stock is fetched once per screen creation on a background thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadHouseRestData();
			}
		}).start();
	}

	private String name;

	/**
	 * type is isModify: 0 builds a new booking starting today, 1 keeps the dates passed in and
	 * derives dayNum from them.
	 */
	private void initView(int type) {
		
		// The discount is turned into a label by scaling to hundredths: 0.8 gives 80, which
		// divides evenly by ten to 8 and shows "8折"; 0.85 gives 85, which the else branch leaves
		// as 85.
		discount = Double.parseDouble(roomDiscount);
		int disInt = (int) (discount * 100);
		if (disInt % 10 == 0) {
			disInt = disInt / 10;
		}else {
			disInt = disInt / 10 * 10 + disInt % 10;
		}
		String disStr = String.valueOf(disInt);
		mPayDiscountTV.setText(disStr + "折");
		
		if (!StringUtils.isBlank(welcomeTime)) {
			mWelcomeTV.setText(welcomeTime);
		}
		mPersonTV.setText(String.valueOf(personNum));
		mRoomTV.setText(String.valueOf(roomNum));
		mRoomNameTV.setText(name);
		mPersonNameET.setText(personName);
		mMobileET.setText(personPhone);

		// For a new booking dayNum keeps its initial 1, matching the default stay from today to
		// the next day.
		if (type == 1) {
			dayNum = CommonUtils.daysBetween(enterDate, leaveDate);
		}
		// With a unit price of 200, two nights and one room the total is 400; a discount of 0.8
		// shows "¥320.00". The pattern "######.00" prints amounts below 1 without a leading zero,
		// e.g. ".50".
		mTotalPrice = mSinglePrice * dayNum * roomNum;
		mPayPriceTV.setText("¥" + format.format(mTotalPrice * discount));
		mBookPriceTV.setText("¥" + String.valueOf(mTotalPrice));
		
		// 当前日期、时间
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// currDate and currTime are captured once here and reused by all listeners, so validation
		// compares against the moment the view was built, not the moment of the click.
		final String currDate = df.format(new Date());
		final SimpleDateFormat dftime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		final String currTime = dftime.format(new Date());
		
		// 获取手机时间
		Calendar calendar = Calendar.getInstance();
		final int currentYear = calendar.get(Calendar.YEAR) + 110;
		final int currentMonth = calendar.get(Calendar.MONTH);
		final int currentDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		final int currentMinute = calendar.get(Calendar.MINUTE);
		
		// 初始化时间数据
		if (type == 0) {
			enterDate = currDate;
			leaveDate = CommonUtils.getSpecifiedDayAfter(enterDate);
		}
		// The day text takes the third part of the date, and the month text joins year and month
		// with a dot.
		mEnterDayTV.setText(enterDate.split("\\-")[2]);
		mEnterMonthTV.setText(enterDate.split("\\-")[0] + "." + enterDate.split("\\-")[1]);
		mExitDayTV.setText(leaveDate.split("\\-")[2]);
		mExitMonthTV.setText(leaveDate.split("\\-")[0] + "." + leaveDate.split("\\-")[1]);

		// 手动点击修改入住日期
		mEnterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Called by DateDialog with the chosen date; the string may end with a '-', which
				// is stripped before splitting.
				RefreshTimeInterface refresh_date1 = new RefreshTimeInterface() {
					@Override
					public void refreshTime(String time) {
						enterDate = time;
						if (enterDate.endsWith("-")) {
							enterDate = enterDate.substring(0, enterDate.length() - 1);
						}
						CommonUtils.L(TAG, "enterDate=====>" + enterDate);
						mEnterDayTV.setText(enterDate.split("\\-")[2]);
						mEnterMonthTV.setText(enterDate.split("\\-")[0] + "."
								+ enterDate.split("\\-")[1]);

						// 日期比较，入住日期不能大于离店日期，不能小于今天
						if (CommonUtils.CompareDate(currDate, enterDate)
								|| CommonUtils.CompareDate(enterDate, leaveDate)
								|| StringUtils.isEqual(enterDate, leaveDate)) {
							CommonUtils.showToast(RoomBookActivity.this, "离店日期不能小于入住日期");
						} 
						
						// daysBetween gives the number of nights used as a price factor.
						dayNum = CommonUtils.daysBetween(enterDate, leaveDate);
						CommonUtils.L(TAG, "daynum=====>" + dayNum);
						mTotalPrice = mSinglePrice * dayNum * roomNum;
						mPayPriceTV.setText("¥" + format.format(mTotalPrice * discount));
						mBookPriceTV.setText("¥" + String.valueOf(mTotalPrice));
					}
				};
				new DateDialog(RoomBookActivity.this, refresh_date1, Constants.SCREEN_WIDTH,
						Constants.SCREEN_HEIGHT * 37 / 100, currentYear,
						currentMonth, currentDay);
			}
		});
		// 手动点击修改离开日期
		mExitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mirrors the check-in callback, but updates leaveDate.
				RefreshTimeInterface refresh_date2 = new RefreshTimeInterface() {
					@Override
					public void refreshTime(String time) {
						leaveDate = time;
						if (leaveDate.endsWith("-")) {
							leaveDate = leaveDate.substring(0, leaveDate.length() - 1);
						}
						CommonUtils.L(TAG, "exitDate=====>" + leaveDate);
						mExitDayTV.setText(leaveDate.split("\\-")[2]);
						mExitMonthTV.setText(leaveDate.split("\\-")[0] + "."
								+ leaveDate.split("\\-")[1]);

						// 日期比较，离店日期不能小于入住日期，不能小于今天
						if (CommonUtils.CompareDate(currDate, leaveDate)
								|| CommonUtils.CompareDate(enterDate, leaveDate)
								|| StringUtils.isEqual(enterDate, leaveDate)) {
							CommonUtils.showToast(RoomBookActivity.this, "离店日期不能小于入住日期");
						} 
						
						dayNum = CommonUtils.daysBetween(enterDate, leaveDate);
						CommonUtils.L(TAG, "daynum=====>" + dayNum);
						mTotalPrice = mSinglePrice * dayNum * roomNum;
						mPayPriceTV.setText("¥" + format.format(mTotalPrice * discount));
						mBookPriceTV.setText("¥" + String.valueOf(mTotalPrice));
					}
				};
				new DateDialog(RoomBookActivity.this, refresh_date2, Constants.SCREEN_WIDTH,
						Constants.SCREEN_HEIGHT * 37 / 100, currentYear,
						currentMonth, currentDay);
			}
		});
		// 修改欢迎时间
		mWelcomeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The arrival time string is later cut to its first 10 characters for date checks,
				// so the dialog is expected to return "yyyy-MM-dd HH:mm" style text.
				RefreshTimeInterface refresh_date3 = new RefreshTimeInterface() {
					@Override
					public void refreshTime(String time) {
						welcomeTime = time;
						mWelcomeTV.setText(welcomeTime);
					}
				};
				new DateTimeDialog(RoomBookActivity.this, refresh_date3,
						Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT * 37 / 100,
						currentYear, currentMonth, currentDay, currentHour, currentMinute);
			}
		});
		// 拨打士多电话
		mCallBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirms before handing the number to the dialer; ACTION_DIAL opens the dialer
				// with the number filled in and does not place the call itself.
				new AlertDialog.Builder(RoomBookActivity.this)
						.setTitle("应用提示")
						.setMessage("确定要拨打" + mCallPhone + "电话吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												Intent.ACTION_DIAL);
										intent.setData(Uri.parse("tel:"
												+ mCallPhone));
										startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
									}
								}).show();
			}
		});
		// 返回
		mBackTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// 支付
		mPayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isBook is set before validation, so it decides the dialog label, the price sent
				// and the success toast for whichever button was pressed last.
				isBook = 1;
				String phone = mMobileET.getText().toString().trim();
				// 日期比较，到店时间不能大于离开时间
				if (StringUtils.isBlank(welcomeTime)) {
					CommonUtils.showToast(RoomBookActivity.this, "请先选择到店时间");
				} else if (StringUtils.isBlank(phone)) {
					CommonUtils.showToast(RoomBookActivity.this, "请填写手机号");
				} else if (!StringUtils.isBlank(phone) && !StringUtils.isMobilePhone(phone)) {
					CommonUtils.showToast(RoomBookActivity.this, "请填写正确的手机号");
				} else if (CommonUtils.CompareDateTime(currTime, welcomeTime)  // 当前时间不能晚于选择时间
						|| CommonUtils.CompareDate(welcomeTime.substring(0, 10), leaveDate)  // 选择年月日不能晚于离开时间
						|| CommonUtils.CompareDate(enterDate, welcomeTime.substring(0, 10))) {  // 入住日期不能晚于选择年月日
					CommonUtils.showToast(RoomBookActivity.this, "请选择正确的到店时间");
				} else {
					// The stay must start today or later and check-out must be strictly after
					// check-in.
					if (CommonUtils.CompareDate(currDate, enterDate) || CommonUtils.CompareDate(currDate, leaveDate)
							|| CommonUtils.CompareDate(enterDate, leaveDate)
							|| StringUtils.isEqual(enterDate, leaveDate)) {
						CommonUtils.showToast(RoomBookActivity.this, "离店日期不能小于入住日期");
					} else {
						// Paying shows the discounted amount in the password dialog.
						showPasswordDialog("¥" + format.format(mTotalPrice * discount));
					}
				}
			}
		});
		// 预定
		mBookBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isBook = 2;
				String phone = mMobileET.getText().toString().trim();
				// 日期比较，到店时间不能大于离开时间
				if (StringUtils.isBlank(welcomeTime)) {
					CommonUtils.showToast(RoomBookActivity.this, "请先选择到店时间");
				} else if (StringUtils.isBlank(phone)) {
					CommonUtils.showToast(RoomBookActivity.this, "请填写手机号");
				} else if (!StringUtils.isBlank(phone) && !StringUtils.isMobilePhone(phone)) {
					CommonUtils.showToast(RoomBookActivity.this, "请填写正确的手机号");
				} else if (CommonUtils.CompareDateTime(currTime, welcomeTime)  // 当前时间不能晚于选择时间
						|| CommonUtils.CompareDate(welcomeTime.substring(0, 10), leaveDate)  // 选择年月日不能晚于离开时间
						|| CommonUtils.CompareDate(enterDate, welcomeTime.substring(0, 10))) {  // 入住日期不能晚于选择年月日
					CommonUtils.showToast(RoomBookActivity.this, "请选择正确的到店时间");
				} else {
					if (CommonUtils.CompareDate(currDate, enterDate) || CommonUtils.CompareDate(currDate, leaveDate)
							|| CommonUtils.CompareDate(enterDate, leaveDate)
							|| StringUtils.isEqual(enterDate, leaveDate)) {
						CommonUtils.showToast(RoomBookActivity.this, "离店日期不能小于入住日期");
					} else {
						// Booking shows a fixed zero amount in the dialog, while submitOrder still
						// sends the undiscounted total as the price.
						showPasswordDialog("¥0.0");
					}
				}
			}
		});
		// 加入住人数
		mPersonPlusIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Guest count has no upper bound here and does not affect the price.
				personNum++;
				mPersonTV.setText(String.valueOf(personNum));
			}
		});
		// 减入住人数
		mPersonReduceIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Guest count never drops below 1 through this button.
				if (personNum > 1) {
					personNum--;
					mPersonTV.setText(String.valueOf(personNum));
				} else {
					CommonUtils.showToast(RoomBookActivity.this, "人数不能小于1");
				}
			}
		});
		// 加房间数量
		mRoomPlusIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Room count is a price factor, so each change recomputes both totals.
				roomNum++;
				mRoomTV.setText(String.valueOf(roomNum));
				
				mTotalPrice = mSinglePrice * dayNum * roomNum;
				mPayPriceTV.setText("¥" + format.format(mTotalPrice * discount));
				mBookPriceTV.setText("¥" + String.valueOf(mTotalPrice));
			}
		});
		// 减房间数量
		mRoomReduceIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Room count never drops below 1 through this button.
				if (roomNum > 1) {
					roomNum--;
					mRoomTV.setText(String.valueOf(roomNum));
					
					mTotalPrice = mSinglePrice * dayNum * roomNum;
					mPayPriceTV.setText("¥" + format.format(mTotalPrice * discount));
					mBookPriceTV.setText("¥" + String.valueOf(mTotalPrice));
				} else {
					CommonUtils.showToast(RoomBookActivity.this, "房间不能小于1");
				}
			}
		});
	}
	
	// 房间库存量
	private void loadHouseRestData() {
		
		// The request carries site id 1, the stored user id and token, and the room id from the
		// intent.
		QueryHouseIdEntity entity = new QueryHouseIdEntity(
				1, mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null),
				roomId);
		
		Gson gson = new Gson();
		String params = gson.toJson(entity);

		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/inventory/rest",
				params);
		CommonUtils.L(TAG, result);
		try {
			// Any unparseable response, including an empty one, lands in the catch and is reported
			// as a connection failure.
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				inventory = object.getInt("inventory");
				mHandler.sendEmptyMessage(0x1012);
			} else {
				inventoryReason = object.getString("reason");
				mHandler.sendEmptyMessage(0x1013);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			inventoryReason = "无法连接到服务器";
			mHandler.sendEmptyMessage(0x1013);
		}
	}
	
	// 预订/支付
	private void submitOrder() {
		try {
			JSONObject params = new JSONObject();
			
			params.put("userId",
					mApplication.mSharedPreferences.getInt("userId", 0));
			params.put("secrettoken",
					mApplication.mSharedPreferences.getString("secrettoken", null));
			
			params.put("mobile", mMobileET.getText().toString().trim());
			params.put("personCount", personNum);
			params.put("roomCount", roomNum);
			params.put("time", welcomeTime);
			params.put("enterDate", enterDate);
			// type carries isBook, so the server receives 1 for pay and 2 for book.
			params.put("type", isBook);
			params.put("exitDate", leaveDate);
			// Booking sends the full total, e.g. "400.0"; paying sends the discounted amount
			// formatted with two decimals, e.g. "320.00".
			if (isBook == 2) {
				params.put("price", String.valueOf(mTotalPrice));
			} else if (isBook == 1) {
				params.put("price", format.format(mTotalPrice * discount));
			}
			params.put("roomId", roomId);
			params.put("name", mPersonNameET.getText().toString().trim());
			params.put("siteId", 1);

			// Unlike the stock and login requests, the order goes through the encrypting HTTP
			// helper.
			String result = HttpUtils.getHttpStringEncrypt("http://203.0.113.25/hotelclient/website/houseorder/save",
					params.toString());
			CommonUtils.L("TAG", result);

			JSONObject resultObject = new JSONObject(result);

			boolean success = resultObject.getBoolean("success");

			if (success) {
				mHandler.sendEmptyMessage(0x1004);
			} else {
				orderReason = resultObject.getString("reason");
				mHandler.sendEmptyMessage(0x1005);
			}
		} catch (JSONException e) {
			orderReason = "无法连接到服务器";
			mHandler.sendEmptyMessage(0x1005);
		}
	}
	
	// 修改订单
	private void ModifyOrder() {
		try {
			JSONObject params = new JSONObject();
			
			params.put("userId",
					mApplication.mSharedPreferences.getInt("userId", 0));
			params.put("secrettoken",
					mApplication.mSharedPreferences.getString("secrettoken", null));
			
			params.put("mobile", mMobileET.getText().toString().trim());
			params.put("personCount", personNum);
			params.put("orderid", orderId);
			params.put("roomCount", roomNum);
			params.put("time", welcomeTime);
			params.put("enterDate", enterDate);
			params.put("type", isBook);
			params.put("exitDate", leaveDate);
			if (isBook == 2) {
				params.put("price", String.valueOf(mTotalPrice));
			} else if (isBook == 1) {
				params.put("price", format.format(mTotalPrice * discount));
			}
			params.put("roomId", roomId);
			params.put("name", mPersonNameET.getText().toString().trim());
			params.put("siteId", 1);

			String result = HttpUtils.getHttpStringEncrypt("http://203.0.113.25/hotelclient/website/houseorder/modify",
					params.toString());
			CommonUtils.L("TAG", result);

			JSONObject resultObject = new JSONObject(result);

			boolean success = resultObject.getBoolean("success");

			if (success) {
				mHandler.sendEmptyMessage(0x1010);
			} else {
				orderReason = resultObject.getString("reason");
				mHandler.sendEmptyMessage(0x1011);
			}
		} catch (JSONException e) {
			orderReason = "无法连接到服务器";
			mHandler.sendEmptyMessage(0x1005);
		}
	}
	
	/**
	 * 支付密码
	 */
	private void showPasswordDialog(String money) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View loading = inflater.inflate(R.layout.dialog_pay_password_confirm, null);
		final ProgressBar pBar = (ProgressBar) loading.findViewById(R.id.widget110);
		final RelativeLayout layout = (RelativeLayout) loading.findViewById(R.id.dialog_password_layout);
		final EditText passwordET = (EditText) loading.findViewById(R.id.dialog_password_et);
		TextView submitTV = (TextView) loading.findViewById(R.id.dialog_password_submit);
		TextView moneyTV = (TextView) loading.findViewById(R.id.dialog_password_money);
		TextView typeTV = (TextView) loading.findViewById(R.id.dialog_password_type);
		ImageView closeTV = (ImageView) loading.findViewById(R.id.dialog_password_close);
		CheckBox passwordVisibleCB = (CheckBox) loading.findViewById(R.id.dialog_password_visible);
		
		// Size is taken from the screen dimensions held in Constants: full width less 40 and half
		// the height.
		int dWidth = Constants.SCREEN_WIDTH - 40;
		int dHight = Constants.SCREEN_HEIGHT * 1 / 2;

		passwordDialog = new Dialog(this, R.style.msg_dialog);
		// Outside touches are ignored, so only the close icon or a successful order dismisses it.
		passwordDialog.setCanceledOnTouchOutside(false);
		passwordDialog.setContentView(loading, new RelativeLayout.LayoutParams(
				dWidth, dHight));
		passwordDialog.show();
		// The password form stays hidden behind the progress bar for two seconds, then this local
		// handler reveals it.
		Handler handl = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x400) {
					pBar.setVisibility(View.GONE);// 隐藏滚动对话框
					layout.setVisibility(View.VISIBLE);// 显示自定义布局
				}
			}
		};
		Message msg = new Message();
		msg.what = 0x400;
		handl.sendMessageDelayed(msg, 2000);// 2秒后发送消息
		
		// The label follows isBook, set by the button that opened the dialog.
		if (isBook == 1) {
			typeTV.setText("钱包支付");
		} else if (isBook == 2) {
			typeTV.setText("预订");
		}
		moneyTV.setText(money);
		
		// 密码显示/隐藏
		passwordVisibleCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changing the input type moves the cursor, so it is put back at the end of the
				// text each time.
				if (isChecked) {
					passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = passwordET.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = passwordET.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});
		// 提交
		submitTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String password = passwordET.getText().toString().trim();
				// A blank password is rejected locally without any network call.
				if (StringUtils.isBlank(password)) {
					CommonUtils.showToast(RoomBookActivity.this, "密码不能为空");
				} else {
					// The progress dialog shown here is hidden by mHandler on a wrong password or
					// when the order finishes.
					CommonUtils.showProgreeDialog(RoomBookActivity.this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							vertifyPassword(password);
						}
					}).start();
				}
			}
		});
		// 关闭
		closeTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing only dismisses the dialog; isBook and the form values remain as they
				// were.
				passwordDialog.dismiss();
			}
		});
	}
	
	/**
	 * 隐藏密码窗口
	 */
	private void hidePasswordDialog() {
		// passwordDialog is null until pay or book first opens it, hence the check.
		if (passwordDialog != null && passwordDialog.isShowing()) {
			passwordDialog.dismiss();
		}
	}
	
	// 验证密码服务器认证
	private void vertifyPassword(String password) {
		try {
			
			/** 消息推送 */
			String registrationID = JPushInterface.getRegistrationID(this);
			QueryEntityLogin entity = null; 
			
			entity = new QueryEntityLogin(loginPhone, password, 1,
					registrationID);
			
			Gson gson = new Gson();
			String params = gson.toJson(entity);
			
			String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/user/login",
					params);
			CommonUtils.L(TAG, "vertifyPassword---->" + result);

			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");

			if (success) {
				mHandler.sendEmptyMessage(0x1001);
			} else {
				mHandler.sendEmptyMessage(0x1002);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(0x1002);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so each visit to this screen is recorded as one page
		// view.
		MobclickAgent.onPageStart(TAG); // 统计页面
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
	}
}
