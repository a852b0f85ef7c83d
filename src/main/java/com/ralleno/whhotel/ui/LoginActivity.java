/*
 * Collects a phone number and password, checks them locally and sends the login request from an
 * AsyncTask. On success it stores the user identity and token in shared preferences and opens
 * MainActivity; on failure it shows a toast. The background method reports through mHandler
 * messages 4097 and 4098, passing failure text through the reason field. Back press asks before
 * exiting the whole app, and touching outside the fields hides the keyboard.
 */
package com.ralleno.whhotel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.QueryEntityLogin;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.MyTextWatcher;
import com.ralleno.whhotel.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText phoneET = null;
	private Button registerBtn = null;
	private EditText passwordET = null;
	private TextView mFindpassTV = null;
	private Button loginBtn = null;
	private LinearLayout mForgetPassLayout = null;
	private final String TAG = LoginActivity.class.getName();
	private InputMethodManager mInputMethodManager = null;
	/**
	 * Written on the background thread and read by the handler when message 4098 arrives.
	 */
	private String reason = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Credentials are already saved at this point; finish removes login from the back
				// stack.
				case 4097:					
					startActivity(new Intent(LoginActivity.this,MainActivity.class));
					LoginActivity.this.finish();
					break;
				case 4098:
						// The connection-failure reason gets its own message; any other server
						// reason is shown as is.
						if("无法连接到服务器".equals(reason)){
							Toast.makeText(LoginActivity.this,"登录失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(LoginActivity.this," 登录失败  "+reason, Toast.LENGTH_SHORT).show();
							}
					break;
				}
			}
		};
		mFindpassTV = (TextView) this.findViewById(R.id.login_find_password_tv);
		phoneET = (EditText) this.findViewById(R.id.first_login_phonenumber);
		registerBtn = (Button) this.findViewById(R.id.first_login_reg_btn);
		passwordET = (EditText) this.findViewById(R.id.login_password);
		loginBtn = (Button) this.findViewById(R.id.first_login_btn);
		mForgetPassLayout = (LinearLayout) this.findViewById(R.id.login_forget_password_text);
		mFindpassTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		phoneET.addTextChangedListener(new MyTextWatcher(phoneET));

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All spaces are removed before validation, so a number typed with separators can
				// still pass isMobilePhone.
				String phone = phoneET.getText().toString().trim().replaceAll(" ", "");
				// The phone is checked first; the task starts only when both phone and password
				// pass.
				if (StringUtils.isMobilePhone(phone)) {
					if (!StringUtils.isBlank(passwordET.getText().toString().trim())) {
						new LoadLoginDataTask().execute(phone, passwordET.getText().toString().trim());
					} else {
						Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					}
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Registration and forgot-password both open RegisterActivity; the isForgetPass
				// extra tells them apart.
				startActivity(new Intent(LoginActivity.this,RegisterActivity.class).putExtra("isForgetPass",false));
			}
		});
		mForgetPassLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,RegisterActivity.class).putExtra("isForgetPass",true));
			}
		});
	}

	/**
	 * Runs on the task's background thread. The request carries phone, password, a fixed 1 and
	 * this device's push registration ID.
	 */
	private void loadData(String phoneNumber, String password) {
		try {
			QueryEntityLogin login = new QueryEntityLogin(phoneNumber,
					password, 1,JPushInterface.getRegistrationID(this));
			Gson gson = new Gson();
			String params = gson.toJson(login);
			String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/user/login", params);
			// Non-JSON or a missing field throws JSONException and is reported as a connection
			// failure.
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if(success){
				int userId = object.getInt("userId");
				String secretToken = object.getString("secrettoken");
				String name = object.getString("name");
				// Each value is committed separately; userId and secrettoken are the keys
				// FoodListActivity sends with its queries.
				mApplication.mSharedPreferences.edit().putString("phoneNumber",phoneNumber).commit();
				mApplication.mSharedPreferences.edit().putString("personName",name).commit();
				mApplication.mSharedPreferences.edit().putString("password",password).commit();
				mApplication.mSharedPreferences.edit().putInt("userId",userId).commit();
				mApplication.mSharedPreferences.edit().putString("secrettoken",secretToken).commit();
				mHandler.sendEmptyMessage(4097);
			}else{
				reason = object.getString("reason");
				mHandler.sendEmptyMessage(4098);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			reason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4098);
		}
	}

	@Override
	public void onBackPressed() {
		// Confirming exits the whole app through AppManager rather than just closing this screen.
		new AlertDialog.Builder(this).setTitle("应用提示").setMessage("确定要退出"+getResources().getString(R.string.app_name)+"客户端吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{  
			public void onClick(DialogInterface dialog, int which) {  
				AppManager.getInstance().AppExit(LoginActivity.this);
			}  
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
			}
		}).show();	
	}
	
	private class LoadLoginDataTask extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the UI thread before the request and hidden in onPostExecute
			// whatever the outcome.
			CommonUtils.showProgreeDialog(LoginActivity.this);
		}

		@Override
		protected Void doInBackground(String... params) {
			loadData(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			CommonUtils.hideProgressDialog();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the calls in onPause so analytics can track page visits and session time.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by child views reach here; HIDE_NOT_ALWAYS keeps a keyboard
		// the user opened explicitly.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					mInputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

}
