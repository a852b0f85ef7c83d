/*
 * Collects a new password for the phone number passed in the launching Intent, then either
 * registers the user or resets their password, depending on the boolean extra "isForgetPass". The
 * finish button checks the fields on the main thread and starts LoadRegisterDataTask. That task's
 * background step calls OnRegisterMethod or OnFindPassword. These post JSON, store results in the
 * application's shared preferences, and report back only through mHandler messages. The handler
 * then shows the toasts and opens the next screen, with any failure text handed over through the
 * reason field.
 */
package com.ralleno.whhotel.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.Constants;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.QueryRegisterEntity;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegisterPasswordActivity extends BaseActivity {
	private TextView mBackTV = null;
	private EditText mPasswordET = null;
	private EditText mPasswordET2 = null;
	private EditText mNameET=null;
	private EditText mBankET=null;
	private EditText mCompanyET=null;
	/**
	 * Holds the server's "reason" text; written by the request methods on the worker thread just
	 * before they send 4101, and read by the handler.
	 */
	private String reason=null;
	private String existReason=null;
	private InputMethodManager mInputMethodManager = null;
	private final String TAG=RegisterPasswordActivity.class.getName();
	/**
	 * Set once in onCreate and never changed; it chooses the layout, the validation rules and
	 * which request runs.
	 */
	private boolean isForgetPassword=false;
	private TextView mTitleTV=null;
	private TextView mTipsTV=null;
	private TextView mFinishTV;
	/**
	 * Sent to the server as the account's mobile and saved to preferences on success.
	 */
	private String phoneNumber=null;
	private LinearLayout mNameLayout=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_password);
		// All UI work for request results happens here on the main thread; only msg.what picks a
		// branch, while arg1 is just logged.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int event = msg.arg1;
				Object obj = msg.obj;
				CommonUtils.L(TAG, "event=" + event);
				switch (msg.what) {
				// Success of either request: a reset sends the user to LoginActivity to sign in
				// again, and a registration goes to MainActivity; this activity is not finished
				// here.
				case 4100:
					if(isForgetPassword){
						CommonUtils.showToast(RegisterPasswordActivity.this, "密码修改成功，请重新登录");
						startActivity(new Intent(RegisterPasswordActivity.this,LoginActivity.class));
					}else{
						CommonUtils.showToast(RegisterPasswordActivity.this, "注册成功！");
						startActivity(new Intent(RegisterPasswordActivity.this,MainActivity.class));
						
					}
					break;
				case 4101:
					// The literal is the receiver, so a null reason falls to the else branch and
					// is shown as "null".
					if ("无法连接到服务器".equals(reason)) {
						Toast.makeText(RegisterPasswordActivity.this,
								"注册失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegisterPasswordActivity.this,
								" 失败原因  " + reason, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 4098:
					// In reset mode this message produces no toast at all.
					if(!isForgetPassword){
						if (existReason.equals("无法连接到服务器")) {
							Toast.makeText(RegisterPasswordActivity.this,
									"数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RegisterPasswordActivity.this,
									" 失败原因  " + existReason, Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				case 4097:
					CommonUtils.showToast(RegisterPasswordActivity.this, "您还未注册，请先注册！");
					break;
				
				default:
					break;
				}
			}

		};
		// Defaults to false, so a launch without the extra runs in registration mode.
		isForgetPassword=getIntent().getBooleanExtra("isForgetPass", false);
		mBackTV = (TextView) findViewById(R.id.common_back_tv);
		mPasswordET = (EditText) findViewById(R.id.password_first_et);
		mTipsTV=(TextView) findViewById(R.id.register_textview);
		mTitleTV=(TextView) findViewById(R.id.register_title_textview);
		mPasswordET2 = (EditText) findViewById(R.id.password_second_et);
		mNameET=(EditText) findViewById(R.id.register_first_name);
		mBankET=(EditText) findViewById(R.id.register_first_bank);
		mCompanyET=(EditText) findViewById(R.id.register_first_company);
		mFinishTV=(TextView) findViewById(R.id.common_right_btn);
		mNameLayout=(LinearLayout) findViewById(R.id.register_company_layout);
		phoneNumber=getIntent().getStringExtra("phone");
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// One-shot timer: after 1000 ms it toggles the soft keyboard from the Timer thread, then
		// cancels itself so that thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				mInputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}

		}, 1000);
		// Reset mode hides the name, bank and company block, which is why those fields are only
		// checked and sent when registering.
		if(isForgetPassword){
			mTitleTV.setText("重置密码");
			mTipsTV.setText("立即开启网上预订，享受充值返现等优惠活动");
			mNameLayout.setVisibility(View.GONE);
		}
		
		mBackTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFinishTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both entries are trimmed, so " abc " and "abc" match and all-space input counts
				// as empty.
				String firstPass=mPasswordET.getText().toString().trim();
				String secondPass=mPasswordET2.getText().toString().trim();
				
				if(!isForgetPassword){
					String name=mNameET.getText().toString().trim();
					String company=mCompanyET.getText().toString().trim();
					String bank=mBankET.getText().toString().trim();
					// Checks run in order and stop at the first failure, showing a single toast;
					// the task starts only when every check passes.
					if(StringUtils.isEmpty(name)){
						CommonUtils.showToast(RegisterPasswordActivity.this, "请填写您的真实姓名");
					}else if(StringUtils.isEmpty(bank)){
						CommonUtils.showToast(RegisterPasswordActivity.this, "请填写您的开户银行");
					}else if(StringUtils.isEmpty(company)){
						CommonUtils.showToast(RegisterPasswordActivity.this, "请填写您的工作单位");
					}else if(StringUtils.isEmpty(firstPass)||StringUtils.isEmpty(secondPass)){
						CommonUtils.showToast(RegisterPasswordActivity.this, "新密码不能为空");
					}else if(!StringUtils.isEqual(firstPass, secondPass)){
						CommonUtils.showToast(RegisterPasswordActivity.this, "两次密码不一致");
					}else{
						new LoadRegisterDataTask().execute();
					}
				}else{
					if(StringUtils.isEmpty(firstPass)||StringUtils.isEmpty(secondPass)){
						CommonUtils.showToast(RegisterPasswordActivity.this, "新密码不能为空");
					}else if(!StringUtils.isEqual(firstPass, secondPass)){
						CommonUtils.showToast(RegisterPasswordActivity.this, "两次密码不一致");
					}else{
						new LoadRegisterDataTask().execute();
					}
				}
			}
		});
	}
	/**
	 * The String params and Integer progress types are unused; the task only wraps the blocking
	 * request between showing and hiding the progress dialog.
	 */
	private class LoadRegisterDataTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgreeDialog(RegisterPasswordActivity.this);
		}

		@Override
		protected Void doInBackground(String... params) {
			
			// Because the mode is fixed in onCreate, each run performs exactly one of the two
			// requests.
			if(!isForgetPassword)
				OnRegisterMethod();
			else{
				OnFindPassword();
			}
				
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Also runs after a JSONException, since both request methods catch it and return
			// normally.
			CommonUtils.hideProgressDialog();
		}
	}
	
	/**
	 * Builds a QueryRegisterEntity from the phone number, the trimmed form fields, the push
	 * registration ID and Constants.IMEI, serialises it with Gson, posts it and parses the JSON
	 * reply; the EditText contents are read on the worker thread.
	 */
	private void OnRegisterMethod() {
		
		try {
			QueryRegisterEntity entity=new QueryRegisterEntity(1,phoneNumber,mPasswordET.getText().toString().trim(),JPushInterface.getRegistrationID(this),1,Constants.IMEI,mNameET.getText().toString().trim(),mCompanyET.getText().toString().trim(),mBankET.getText().toString().trim());
			Gson gson=new Gson();
			String params=gson.toJson(entity);//将实体类转换成json字符串
			String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/user/register", params);//获取返回结果
			/*JSON解析*/
			JSONObject jsonObj = new JSONObject(result);
			// If "success" is missing, getBoolean throws JSONException and no message is sent, so
			// the user only sees the dialog close.
			boolean isloginSuccess = jsonObj.getBoolean("success");
			//注册成功，保存返回的userId和secrettoken
			if (isloginSuccess) {
				int userId=jsonObj.getInt("userId");
				String scecrettoken=jsonObj.getString("secrettoken");
				// Each key gets its own edit and synchronous commit; userId and secrettoken come
				// from the reply, the rest from the form.
				mApplication.mSharedPreferences.edit().putInt("userId", userId).commit();
				mApplication.mSharedPreferences.edit().putString("secrettoken", scecrettoken).commit();
				mApplication.mSharedPreferences.edit().putString("password", mPasswordET.getText().toString().trim()).commit();
				mApplication.mSharedPreferences.edit().putString("phoneNumber", phoneNumber).commit();
				mApplication.mSharedPreferences.edit().putString("personName", mNameET.getText().toString().trim()).commit();
				try{
					CommonUtils.L(TAG, "register success");
				}catch(Exception ex){
					CommonUtils.L(TAG,"register failed");
					ex.printStackTrace();
				}
				
				// Sent after all commits so the next screen can read the stored values.
				mHandler.sendEmptyMessage(4100);

			} else {
				// Must be assigned before sending 4101, because the handler reads this field
				// rather than the message.
				reason=jsonObj.getString("reason");
				mHandler.sendEmptyMessage(4101);

			}
						
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtils.L(TAG, "JSON解析异常1");
		}
	}
	
	
	private void OnFindPassword() {
		try {
			
			// Unlike registration, the body is built by hand from mobile, siteId 1 and the new
			// password.
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("mobile", phoneNumber);
			jsonObject.put("siteId", 1);
			jsonObject.put("password", mPasswordET.getText().toString().trim());
			String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/userpwd/find", jsonObject.toString());
			CommonUtils.L(TAG, "OnFindPassword===>" + result);
			/*JSON解析*/
			JSONObject jsonObj = new JSONObject(result);
			boolean isloginSuccess = jsonObj.getBoolean("success");
			
			/*修改成功，保存新密码和手机号*/
			if (isloginSuccess) {
				// Only the password and phone number are updated; any stored userId and
				// secrettoken are left as they were.
				mApplication.mSharedPreferences.edit().putString("password", mPasswordET.getText().toString().trim()).commit();
				mApplication.mSharedPreferences.edit().putString("phoneNumber", phoneNumber).commit();
				mHandler.sendEmptyMessage(4100);

			} else {
				reason=jsonObj.getString("reason");
				mHandler.sendEmptyMessage(4101);

			}
						
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtils.L(TAG, "JSON解析异常1");
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// TAG is the full class name, so these page-end calls pair with the page-start calls in
		// onResume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touch-downs not consumed by a child view reach here; they hide the keyboard of the
		// focused view, and the event is still passed on to default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					mInputMethodManager.hideSoftInputFromWindow(this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
