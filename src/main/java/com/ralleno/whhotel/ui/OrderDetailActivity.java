/*
 * Shows one room or food booking whose fields arrive in the launching Intent, loads its line items
 * from the server, and lets the user modify, cancel or pay for it. All network calls run off the
 * main thread, on plain threads or an AsyncTask. Each call stores any failure text in a field
 * (reason, cancelreason, payreason) and then posts a numeric code to mHandler, which updates the
 * views on the main thread. Payment has two steps: the password dialog first re-sends the login
 * phone and the typed password to the login endpoint, and only a 4112 reply starts payRoomOrder or
 * payFoodOrder. type decides which of the two ScrollView layouts is shown and which pay request is
 * sent.
 */
package com.ralleno.whhotel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.Constants;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.FoodBookItemData;
import com.ralleno.whhotel.model.FoodItemData;
import com.ralleno.whhotel.model.QueryEntityLogin;
import com.ralleno.whhotel.model.QueryOrderDetailEntity;
import com.ralleno.whhotel.model.QueryOrderidEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.ImageUtils;
import com.ralleno.whhotel.utils.StringUtils;
import com.ralleno.whhotel.widget.AbListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields read from the Intent in onCreate are shared by the handler, the modify buttons and the
 * pay requests. Worker threads write listData and the reason fields before posting to mHandler,
 * and the handler reads them afterwards.
 */
public class OrderDetailActivity extends BaseActivity {

	private final String TAG = OrderDetailActivity.class.getSimpleName();
	private TextView mBackTV,mRoomPersonNameTV,mRoomMobileTV,mRoomArriveTV,mRoomNumberTV,
	mRoomNameTV,mRoomPriceTV,mRoomPeopleTV,mRoomStatusTV,mEnterTimeTV,mLeaveTimeTV,
	mFoodPersonNameTV,mFoodMobileTV,mFoodTableTV,mFoodArriveTV,mFoodPriceTV,mFoodPeopleTV,mFoodStatusTV;
	private AbListView mListView;
	private ImageView mRoomThumbnailIV,mFoodPayIV,mRoomPayIV;
	private OrderDetailListAdater mAdater;
	private Button mRoomModifyBtn,mRoomCancelBtn,mRoomPayBtn,mFoodModifyBtn,mFoodCancelBtn,mFoodPayBtn;
	/**
	 * 1 means room and 2 means food. It stays 0 only until onCreate reads the Intent, where a
	 * missing extra defaults to 1.
	 */
	private int type = 0;
	/**
	 * loadData fills this once on a worker thread before it posts 4097. The room branch treats
	 * element 0 as the booked room, while the food branch treats every element as one ordered
	 * dish.
	 */
	private List<FoodItemData> listData = new ArrayList<FoodItemData>();
	private ScrollView mRoomLayout = null;
	private ScrollView mFoodLayout = null;
	private LinearLayout mFoodBookLayout,mRoomBookLayout;
	private int orderId = 0;
	private int status = 0;
	private int peoplenum = 0;
	private int tablenum = 0;
	private String enterDate = null;//入住时间
	private String leaveDate = null;//离店时间
	private String arrivetime = null;//到店时间
	private String phone = null;//手机号
	private String price = null;//价格
	private String name = null;//姓名
	private String roomImage = null;
	private String reason = null;
	private String cancelreason = null;
	private String payreason = null;
	/**
	 * Mapped to a status icon in the handler: 1, 2, and 3 or 5. Only 2 makes the booking action
	 * layout visible, 1, 3 and 5 hide it, and any other value leaves it as the layout declares.
	 */
	private int isPay = 0;
	private RelativeLayout mTopLayout;
	private int roomId = 0;//房间ID
	private String loginPhone = null;//登录手机号
	/**
	 * Always prints two decimals and drops a leading zero in the integer part, so 102 becomes
	 * "102.00" and 0.5 becomes ".50".
	 */
	private DecimalFormat format = new DecimalFormat("######.00");
	/**
	 * Replaced by every call to showPasswordDialog, so hidePasswordDialog only dismisses the most
	 * recent one.
	 */
	private Dialog passwordDialog;
	private String roomDiscount = null;
	/**
	 * Multiplier parsed in onCreate from the stored roomDiscount string and applied to price both
	 * in the amount shown and in the amount sent by payRoomOrder.
	 */
	private double roomdiscount = 0.0;
	private String foodDiscount = null;
	private double fooddiscount = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Single dispatch point for results from every worker thread. Each case hides the progress
		// dialog that was shown before its request started, except 4112, which keeps it up while
		// the payment request runs.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4097:// 加载成功
					CommonUtils.hideProgressDialog();
					if(type == 1){
						mRoomLayout.setVisibility(View.VISIBLE);
						mFoodLayout.setVisibility(View.GONE);
						mRoomPersonNameTV.setText(name);
						mRoomMobileTV.setText(phone);
						mRoomPriceTV.setText("¥"+price);
						mRoomArriveTV.setText(arrivetime);
						mRoomPeopleTV.setText(String.valueOf(peoplenum));
						
						// Only 1 and 0 set a label. Any other status leaves the view's layout text
						// unchanged.
						if(status==1){
							mRoomStatusTV.setText("已使用");
						}else if(status==0){
							mRoomStatusTV.setText("未使用");
						}
						// The first record's orderid is kept as roomId. It is later sent as roomId
						// both to RoomBookActivity and in payRoomOrder.
						roomId = listData.get(0).getOrderid();
						mRoomNameTV.setText(listData.get(0).getName());
						mRoomNumberTV.setText(String.valueOf(listData.get(0).getNumber()));
						mEnterTimeTV.setText(enterDate);
						mLeaveTimeTV.setText(leaveDate);
						
						roomImage = listData.get(0).getImages();
						// The images field may hold several paths joined by '|'. The bar is
						// escaped because split takes a regex, so "a.jpg|b.jpg" yields "a.jpg",
						// and only that first image is shown as the thumbnail.
						if(roomImage.contains("|")){
							roomImage = roomImage.split("\\|")[0];
						}
						ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(roomImage), mRoomThumbnailIV);
						
						if(isPay == 1){
							mRoomPayIV.setImageResource(R.drawable.order_room_pay_icon);
							mRoomBookLayout.setVisibility(View.GONE);
						}else if(isPay == 2){
							mRoomPayIV.setImageResource(R.drawable.order_room_book_success);
							mRoomBookLayout.setVisibility(View.VISIBLE);
						}else if(isPay == 3||isPay == 5){
							mRoomPayIV.setImageResource(R.drawable.order_room_book_cancel);
							mRoomBookLayout.setVisibility(View.GONE);
						}
					}else if(type == 2){
						mRoomLayout.setVisibility(View.GONE);
						mFoodLayout.setVisibility(View.VISIBLE);
		    			// Moves focus onto the top bar once the food layout appears, so focus
		    			// starts there rather than inside the dish list.
		    			mTopLayout.setFocusable(true);
		    			mTopLayout.setFocusableInTouchMode(true);
		    			mTopLayout.requestFocus();
						
						mFoodPersonNameTV.setText(name);
						mFoodMobileTV.setText(phone);
						mFoodTableTV.setText(String.valueOf(tablenum));
						mFoodPriceTV.setText("¥"+price);
						mFoodArriveTV.setText(arrivetime);
						mFoodPeopleTV.setText(String.valueOf(peoplenum));
						if(status==1){
							mFoodStatusTV.setText("已使用");
						}else if(status==0){
							mFoodStatusTV.setText("未使用");
						}
						if(isPay == 1){
							mFoodPayIV.setImageResource(R.drawable.order_food_pay_icon);
							mFoodBookLayout.setVisibility(View.GONE);
						}else if(isPay == 2){
							mFoodPayIV.setImageResource(R.drawable.order_food_book_success);
							mFoodBookLayout.setVisibility(View.VISIBLE);
						}else if(isPay == 3||isPay == 5){
							mFoodPayIV.setImageResource(R.drawable.order_food_book_cancel);
							mFoodBookLayout.setVisibility(View.GONE);
						}
						mAdater = new OrderDetailListAdater(listData,OrderDetailActivity.this);
						mListView.setAdapter(mAdater);
						// The application-wide map is cleared and then refilled with one
						// "name|price|number" string per dish, keyed by the item's orderid. For
						// example, a dish named A costing 12 with number 2 is stored as "A|12|2".
						mApplication.mapFoodList.clear();
						for(int i = 0;i<listData.size();i++){
							mApplication.mapFoodList.put(listData.get(i).getOrderid(), listData.get(i).getName()+"|"+listData.get(i).getPrice()+"|"+listData.get(i).getNumber());
							// The same dishes are copied into bookList, which payFoodOrder later
							// serialises as foodList.
							FoodBookItemData item = new FoodBookItemData();
							item.setId(listData.get(i).getOrderid());
							item.setName(listData.get(i).getName());
							item.setPrice(listData.get(i).getPrice());
							item.setNumber(listData.get(i).getNumber());
							bookList.add(item);
						}
					}
					break;
				case 4098:// 加载失败
					CommonUtils.hideProgressDialog();
					// For the authentication-failure reason, the code opens the login screen,
					// closes every activity through AppManager and clears all shared preferences.
					// That also wipes the stored userId, token, phone and discount strings.
					if("认证失败".equals(reason)){//认证失败，重新登录
						CommonUtils.showToast(OrderDetailActivity.this, reason);
						startActivity(new Intent(OrderDetailActivity.this,LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					}else if("无法连接到服务器".equals(reason)){
						Toast.makeText(OrderDetailActivity.this,  "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(OrderDetailActivity.this,  " 失败原因  " + reason, Toast.LENGTH_SHORT).show();
					}
					break;
				case 4100:// 取消成功
					CommonUtils.hideProgressDialog();
					// Sets the shared static refresh flag before finishing, so a successful cancel
					// is recorded before this screen closes.
					Constants.REFRESH_ORDER_LIST = true;
					CommonUtils.showToast(OrderDetailActivity.this, "取消成功");
					finish();
					break;
				case 4101:// 取消失败
					CommonUtils.hideProgressDialog();
					if(cancelreason.equals("认证失败")){//认证失败，重新登录
						CommonUtils.showToast(OrderDetailActivity.this, cancelreason);
						startActivity(new Intent(OrderDetailActivity.this,LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					}else if(cancelreason.equals("无法连接到服务器")){
						Toast.makeText(OrderDetailActivity.this,  "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(OrderDetailActivity.this,  " 失败原因  " + cancelreason, Toast.LENGTH_SHORT).show();
					}
					break;
				case 4112:// 支付密码验证通过
					// Pay requests are started on new threads because this handler runs on the
					// main thread. The progress dialog shown at submit stays up until 4104 or 4105
					// hides it.
					if (type == 1) {
							new Thread(new Runnable() {
								public void run() {
									payRoomOrder();
								}
							}).start();
					} else if (type == 2) {
							new Thread(new Runnable() {
								public void run() {
									payFoodOrder();
								}
							}).start();
					}
					break;
				case 4113:// 密码错误
					// The password dialog stays open, so the user can retype and submit again.
					CommonUtils.hideProgressDialog();
					CommonUtils.showToast(OrderDetailActivity.this, "密码错误，请重新输入");
					break;
				case 4104:// 支付成功
					CommonUtils.hideProgressDialog();
					// Dismisses the password dialog before finish(), so no window stays attached
					// to the finishing activity.
					hidePasswordDialog();
					CommonUtils.showToast(OrderDetailActivity.this, "支付成功");
					finish();
					Constants.REFRESH_ORDER_LIST = true;
					break;
				case 4105:// 支付失败
					CommonUtils.hideProgressDialog();
					if ("认证失败".equals(payreason)) {// 认证失败，重新登录
						CommonUtils.showToast(OrderDetailActivity.this,
								payreason);
						startActivity(new Intent(OrderDetailActivity.this,
								LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
					} else if ("无法连接到服务器".equals(payreason)) {
						Toast.makeText(OrderDetailActivity.this,
								"数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OrderDetailActivity.this,
								" 失败原因  " + payreason, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			};
		};
		
		mBackTV = (TextView) findViewById(R.id.common_back_tv);
		mRoomNameTV = (TextView) findViewById(R.id.order_detail_room_name);
		mRoomNumberTV = (TextView) findViewById(R.id.order_detail_room_num);
		mRoomArriveTV = (TextView) findViewById(R.id.order_detail_room_arrivetime);
		mRoomPersonNameTV = (TextView) findViewById(R.id.order_detail_room_person_name);
		mRoomPeopleTV = (TextView) findViewById(R.id.order_detail_room_peoplenum);
		mRoomMobileTV = (TextView) findViewById(R.id.order_detail_room_phone);
		mRoomPriceTV = (TextView) findViewById(R.id.order_detail_room_price);
		mRoomStatusTV = (TextView) findViewById(R.id.order_detail_room_status);
		mRoomThumbnailIV= (ImageView) findViewById(R.id.order_detail_room_thumbnail);
		mRoomPayIV= (ImageView) findViewById(R.id.order_detail_room_ispay);
		mRoomBookLayout = (LinearLayout) findViewById(R.id.order_detail_room_book_layout);
		mRoomModifyBtn = (Button) findViewById(R.id.order_detail_room_update_btn);
		mRoomCancelBtn = (Button) findViewById(R.id.order_detail_room_cancel_btn);
		mRoomPayBtn = (Button) findViewById(R.id.order_detail_room_alipay_btn);

		mEnterTimeTV = (TextView) findViewById(R.id.order_detail_entertime);
		mLeaveTimeTV = (TextView) findViewById(R.id.order_detail_leavetime);
		mRoomLayout = (ScrollView) findViewById(R.id.order_detail_room_layout);
		mFoodLayout = (ScrollView) findViewById(R.id.order_detail_food_layout);
		mFoodPayIV = (ImageView) findViewById(R.id.order_detail_food_ispay);
		mListView = (AbListView) findViewById(R.id.order_detail_list_listview);
		mFoodArriveTV = (TextView) findViewById(R.id.order_detail_food_arrivetime);
		mFoodPersonNameTV = (TextView) findViewById(R.id.order_detail_food_person_name);
		mFoodPeopleTV = (TextView) findViewById(R.id.order_detail_food_peoplenum);
		mFoodMobileTV = (TextView) findViewById(R.id.order_detail_food_phone);
		mFoodPriceTV = (TextView) findViewById(R.id.order_detail_food_price);
		mFoodStatusTV = (TextView) findViewById(R.id.order_detail_food_status);
		mFoodTableTV = (TextView) findViewById(R.id.order_detail_food_table);
		mFoodBookLayout = (LinearLayout) findViewById(R.id.order_detail_food_book_layout);
		mFoodModifyBtn = (Button) findViewById(R.id.order_detail_food_update_btn);
		mFoodCancelBtn = (Button) findViewById(R.id.order_detail_food_cancel_btn);
		mFoodPayBtn = (Button) findViewById(R.id.order_detail_food_alipay_btn);
		mTopLayout = (RelativeLayout) findViewById(R.id.common_top_layout);

		// Every order field shown comes from these extras. Only the line items come from the
		// server, and missing int extras fall back to the defaults given here.
		orderId = getIntent().getIntExtra("id", 0);
		type = getIntent().getIntExtra("type", 1);//1-room  2-food
		status = getIntent().getIntExtra("status", 1);
		tablenum= getIntent().getIntExtra("table", 1);
		peoplenum = getIntent().getIntExtra("peoplenum", 1);
		leaveDate = getIntent().getStringExtra("leavetime");//离店时间
		enterDate = getIntent().getStringExtra("entertime");//入住时间
		arrivetime = getIntent().getStringExtra("arrivetime");//到店及用餐时间
		phone = getIntent().getStringExtra("phone");
		price = getIntent().getStringExtra("price");
		name = getIntent().getStringExtra("name");
		isPay = getIntent().getIntExtra("ispay", 0);
		
		loginPhone = mApplication.mSharedPreferences.getString("phoneNumber", null);
		roomDiscount = mApplication.mSharedPreferences.getString("roomDiscount", null);
		foodDiscount = mApplication.mSharedPreferences.getString("foodDiscount", null);
		// Both stored discount strings must be present and numeric. Double.parseDouble throws on
		// null or non-numeric text, and that would happen here inside onCreate.
		roomdiscount = Double.parseDouble(roomDiscount);
		fooddiscount = Double.parseDouble(foodDiscount);
		CommonUtils.L(TAG, "type=="+type);
		CommonUtils.L(TAG, "isPay=="+isPay);
		// This progress dialog is closed by the handler when loadData posts 4097 or 4098.
		CommonUtils.showProgreeDialog(this);
		new Thread(new Runnable() {
			public void run() {
				loadData();
			}
		}).start();
		initEvent();
	}
	private void initEvent() {

		mBackTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mRoomModifyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Opens the room booking screen in modify mode with isModify 1, passing the
				// current values as defaults. The room name, count and price are read from the
				// first line item.
				startActivity(new Intent(OrderDetailActivity.this,RoomBookActivity.class)
						.putExtra("isModify", 1)
						.putExtra("roomId", roomId)
						.putExtra("name", listData.get(0).getName())
						.putExtra("orderId", orderId)
						.putExtra("arrivetime", arrivetime)
						.putExtra("enterDate", enterDate)
						.putExtra("leaveDate", leaveDate)
						.putExtra("personName", name)
						.putExtra("phone", phone)
						.putExtra("peoplenum", peoplenum)
						.putExtra("roomnum", listData.get(0).getNumber())
						.putExtra("roomPrice", listData.get(0).getPrice()));
			}
		});
		mRoomCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelOrderDialog();
			}
		});
		mRoomPayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The amount shown is the Intent price times the room discount. For example, price
				// "200" with discount 0.9 shows "¥180.00", and payRoomOrder recomputes the same
				// value.
				showPasswordDialog("¥"+format.format(Double.parseDouble(price)*roomdiscount));
			}
		});
		mFoodModifyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Food orders are modified through MainActivity with isModify 1 and type 1. Only
				// the header fields are passed, not the dish list.
				startActivity(new Intent(OrderDetailActivity.this,MainActivity.class)
					.putExtra("isModify", 1)
					.putExtra("type", 1)
					.putExtra("orderId", orderId)
					.putExtra("phone", phone)
					.putExtra("personName", name)
					.putExtra("peoplenum", peoplenum)
					.putExtra("arrivetime", arrivetime)
					.putExtra("tablenum", tablenum));
			}
		});
		mFoodCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelOrderDialog();
			}
		});
		mFoodPayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showPasswordDialog("¥"+format.format(Double.parseDouble(price)*fooddiscount));
			}
		});
	}
	
	/**
	 * Asks for confirmation before cancelling. Only the positive button starts
	 * CancelCollectDataTask, and the negative button simply closes the dialog.
	 */
	private void cancelOrderDialog(){
		new AlertDialog.Builder(this)
		.setTitle("应用提示")
		.setMessage("确定要取消当前订单吗？")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				 new CancelCollectDataTask().execute();
			}
			})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.show();
	}
	
	/**
	 * Runs on a worker thread. It sends type, orderId, the constant 1, the stored userId and the
	 * stored token, then posts 4097 or 4098.
	 */
	private void loadData() {
		QueryOrderDetailEntity entity = new QueryOrderDetailEntity(type, orderId,1,mApplication.mSharedPreferences.getInt("userId", 0),mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/order/detail", params);
		CommonUtils.L(TAG, result);
		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			// records is read before success is checked, so a reply without a records key throws
			// JSONException and is reported as a connection failure.
			String records = object.getString("records");
			if (success) {
				Type listType = new TypeToken<List<FoodItemData>>() {}
				.getType();
				List<FoodItemData> listVo = gson.fromJson(records, listType);
				// A null or empty list adds nothing, but 4097 is still posted.
				if (null != listVo && 0 != listVo.size()) {
					listData.addAll(listVo);
				}
				mHandler.sendEmptyMessage(4097);
			} else {
				reason = object.getString("reason");
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// An unparsable reply, including an empty result from the HTTP helper, is mapped to
			// the connection-failure text that the 4098 case checks for.
			reason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4098);
		}
	}
	
	/**
	 * Called only from CancelCollectDataTask.doInBackground. It reports through mHandler with 4100
	 * on success or 4101 with cancelreason set.
	 */
	private void CancelBook() {
		QueryOrderidEntity entity = new QueryOrderidEntity(1, orderId, type,mApplication.mSharedPreferences.getInt("userId", 0),mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/book/cancel", params);
		CommonUtils.L(TAG, "cancel--"+result);
		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				mHandler.sendEmptyMessage(4100);
			} else {
				cancelreason = object.getString("reason");
				mHandler.sendEmptyMessage(4101);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cancelreason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4101);
		}
	}
	/**
	 * onPreExecute shows the progress dialog on the main thread and doInBackground performs the
	 * cancel. onPostExecute is left empty because the outcome and the hiding of the dialog go
	 * through mHandler.
	 */
	private class CancelCollectDataTask extends AsyncTask<Integer, Integer, Void> {
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		CommonUtils.showProgreeDialog(OrderDetailActivity.this);
	}
	@Override
	protected Void doInBackground(Integer... params) {
		CancelBook();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
	}
	
}
	/**
	 * Builds a custom dialog that is 40 pixels narrower than the screen and half its height. For
	 * example, a 1080x1920 screen gives a 1040x960 dialog. money is only displayed here, and the
	 * pay requests compute their own price.
	 */
	private void showPasswordDialog(String money) {
		LayoutInflater inflater = LayoutInflater.from(this);
	    View loading = inflater.inflate(R.layout.dialog_pay_password_confirm, null);
	    final ProgressBar pBar = (ProgressBar)loading.findViewById(R.id.widget110);
	    final RelativeLayout layout = (RelativeLayout)loading.findViewById(R.id.dialog_password_layout);
	    final EditText passwordET = (EditText)loading.findViewById(R.id.dialog_password_et);
	    final TextView submitTV = (TextView)loading.findViewById(R.id.dialog_password_submit);
	    final TextView moneyTV = (TextView)loading.findViewById(R.id.dialog_password_money);
	    final TextView typeTV = (TextView)loading.findViewById(R.id.dialog_password_type);
	    final ImageView closeTV = (ImageView)loading.findViewById(R.id.dialog_password_close);
	    final CheckBox passwordVisibleCB = (CheckBox)loading.findViewById(R.id.dialog_password_visible);
	    int dWidth = Constants.SCREEN_WIDTH-40;
	    int dHight = (Constants.SCREEN_HEIGHT*1)/2;
	    passwordDialog = new Dialog(this, R.style.msg_dialog);
	    passwordDialog.setCanceledOnTouchOutside(false);
	    passwordDialog.setContentView(loading,new RelativeLayout.LayoutParams(dWidth, dHight ));
	    passwordDialog.show();
	    // 延迟2秒后隐藏进度条，显示密码输入区域
	    Handler handl = new Handler(){
	    	public void handleMessage(android.os.Message msg) {
	    		if(msg.what == 1024){
	    			pBar.setVisibility(View.GONE);
	    			layout.setVisibility(View.VISIBLE);
	    		}
	    	};
	    };
	    Message msg = new Message();
		msg.what = 1024;
		handl.sendMessageDelayed(msg, 2000);
		
		typeTV.setText("钱包支付");
		moneyTV.setText(money);
		
		// Switches between visible and masked input. Both branches then put the cursor back at the
		// end of the text already typed.
		passwordVisibleCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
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
		submitTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The password is trimmed, and blank input only shows a toast without sending any
				// request.
				final String password = passwordET.getText().toString().trim();
				if(StringUtils.isBlank(password)){
					CommonUtils.showToast(OrderDetailActivity.this, "密码不能为空");
				}else{
					// This progress dialog is hidden by 4113 on a wrong password, or by 4104 or
					// 4105 once the payment request ends.
					CommonUtils.showProgreeDialog(OrderDetailActivity.this);
					new Thread(new Runnable() {
						public void run() {
							vertifyPassword(password);
						}
					}).start();
				}
			}
		});
		closeTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Closing only dismisses the dialog. No request is sent and the activity stays
				// open.
				passwordDialog.dismiss();
			}
		});
	}

	private void hidePasswordDialog(){
		// The guard skips the call when no dialog was created yet or the latest one is already
		// dismissed.
		if(passwordDialog!=null&&passwordDialog.isShowing()){
			 passwordDialog.dismiss();
		}
	}
	
	/**
	 * Checks the password by re-sending the stored login phone, the password, the constant 1 and
	 * the push registration ID to the login endpoint. A success reply posts 4112 and any other
	 * reply posts 4113.
	 */
	private void vertifyPassword(String password){
		try {
			QueryEntityLogin entity = new QueryEntityLogin(loginPhone, password,1, JPushInterface.getRegistrationID(this));
			Gson gson = new Gson();
			String params = gson.toJson(entity);
			String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/user/login", params);
			CommonUtils.L(TAG, "vertifyPassword---->"+result);
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if(success){
				mHandler.sendEmptyMessage(4112);
			}else{
				mHandler.sendEmptyMessage(4113);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure posts the load-failure code 4098, whose handler shows whatever the
			// reason field currently holds.
			mHandler.sendEmptyMessage(4098);
		}
	}
	
	/**
	 * Filled only by the food branch of the 4097 case and read only by payFoodOrder.
	 */
	private List<FoodBookItemData> bookList = new ArrayList<FoodBookItemData>();
	/**
	 * Runs on a worker thread after 4112. It sends the full room booking with the discounted price
	 * through the encrypting HTTP helper, using type 1 and siteId 1 as fixed values.
	 */
	private void payRoomOrder(){
		try {
			JSONObject params = new JSONObject();
			params.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
			params.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", null));
			params.put("mobile", phone);
			params.put("personCount", peoplenum);
			params.put("orderid", orderId);
			params.put("roomCount", listData.get(0).getNumber());
			params.put("time", arrivetime);
			params.put("enterDate", enterDate);
			params.put("type", 1);
			params.put("exitDate", leaveDate);
			// Computed exactly as in the amount shown, so the charged and displayed values match.
			// For example, price "150" with discount 0.8 gives "120.00".
			params.put("price", format.format(Double.parseDouble(price)*roomdiscount));
			params.put("roomId", roomId);
			params.put("name", name);
			params.put("siteId", 1);
			String result = HttpUtils.getHttpStringEncrypt("http://203.0.113.25/hotelclient/website/houseorder/modify", params.toString());
			CommonUtils.L("TAG", result);
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				mHandler.sendEmptyMessage(4104);
			} else {
				payreason = object.getString("reason");
				mHandler.sendEmptyMessage(4105);
			}
		} catch (JSONException e) {
			// A parse failure leaves payreason untouched, so the 4105 handler shows whatever text
			// it already holds.
			mHandler.sendEmptyMessage(4105);
		}
	}
	/**
	 * Same flow as payRoomOrder, but it sends table count, food discount and the dish list instead
	 * of room fields.
	 */
	private void payFoodOrder(){
		try {
			JSONObject params = new JSONObject();
			params.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
			params.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", null));
			params.put("mobile", phone);
			params.put("personCount", peoplenum);
			params.put("orderid", orderId);
			params.put("tableCount", tablenum);
			params.put("type", 1);
			params.put("price", format.format(Double.parseDouble(price)*fooddiscount));
			params.put("time", arrivetime);
			params.put("name", name);
			Gson gson = new Gson();
			// Gson.toJson returns a String, so foodList is stored as a JSON-encoded string value
			// inside params, not as a nested array.
			params.put("foodList", gson.toJson(bookList));
			params.put("siteId", 1);
			String result = HttpUtils.getHttpStringEncrypt("http://203.0.113.25/hotelclient/website/menuorder/modify", params.toString());
			CommonUtils.L("TAG", result);
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				mHandler.sendEmptyMessage(4104);
			} else {
				payreason = object.getString("reason");
				mHandler.sendEmptyMessage(4105);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(4105);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is opened here and closed in onPause with the same TAG, so each visible
		// period is counted once.
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	@Override
	public void onStop() {
		super.onStop();
		CommonUtils.L(TAG, "onStop.");
	}

}
