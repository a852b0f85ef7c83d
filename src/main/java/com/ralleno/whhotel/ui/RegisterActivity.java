/*
 * Runs the first step of registration or password recovery. The phone number is checked against
 * the server, an SMS code is requested through SMSSDK and then verified, and on success
 * RegisterPasswordActivity opens with that number. Every step reports through mHandler: the
 * background check posts 4097 or 4098, and SMSSDK callbacks arrive as messages with the result in
 * what and the event in arg1. The "isForgetPass" extra chooses the server "type", the title and
 * tips text, and is passed on to the next screen. The SDK handler is registered in onCreate and
 * removed in onDestroy.
 */
package com.ralleno.whhotel.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.MyTextWatcher;
import com.ralleno.whhotel.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RegisterActivity extends BaseActivity {
	private EditText mPhoneET = null, mCodeET = null;// 输入手机 以及输入验证
	private TextView mBackTV = null, mNextToPassBtn; // 返回
	private Button mPhoneBtn = null;
	private TimeCount time;
	/**
	 * Set by getIdentityCode just before it posts 4098; only the 4098 branch reads it.
	 */
	private String existReason = null; // 判断该手机号是否已经存在

	private InputMethodManager mInputMethodManager = null;
	private final String TAG = RegisterActivity.class.getName();
	private boolean isForgetPassword = false; // 是否是忘记密码
	private TextView mTitleTV = null, mTipsTV = null; // appbar 标题 以及底部说明
	/**
	 * 1 for registration and 2 for password recovery, sent as "type" in the phone check request.
	 */
	private int type = 0;

	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);
		// Created in onCreate on the UI thread, so UI updates from both the SDK callbacks and the
		// check thread happen here.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int event = msg.arg1;
				Object data = msg.obj;
				CommonUtils.L(TAG, "event=" + event);
				// For SDK messages, what holds the result (-1 or 0, per the case comments). For
				// the server check, what is a private code (4097 or 4098) and arg1 is left at 0.
				switch (msg.what) {
				case -1: { // 短信SDK操作成功
					if (event == 2) {// 短信成功发送到手机
						CommonUtils.showToast(RegisterActivity.this, "验证码已经发送");
						mCodeET.requestFocus();
						// 验证码已发送
					} else if (event == 3) {// 短信返回的验证码
						// 验证通过进入下一步
						mNextToPassBtn.setText("下一步");
						mNextToPassBtn.setEnabled(true);
						// The number is read again from the field with spaces removed, the same
						// form used for the SDK calls.
						startActivity(new Intent(RegisterActivity.this, RegisterPasswordActivity.class)
								.putExtra("isForgetPass", isForgetPassword).
										putExtra("phone", mPhoneET.getText().toString().trim().replaceAll(" ", "")));
					}
				}
					break;
				case 0: {// 错误信息
					((Throwable) data).printStackTrace();
					if (event == 3) {// 短信验证错误
						CommonUtils.showToast(RegisterActivity.this, "验证码验证失败");
					} else if (event == 2) {// 短信发送错误
						CommonUtils.showToast(RegisterActivity.this, "验证码发送失败");
					}
					// This undoes the lock set when the code was submitted, so the user can retry.
					mNextToPassBtn.setText("下一步");
					mNextToPassBtn.setEnabled(true);
				}
					break;
				// 手机号码检查通过，获取验证码
				case 4097:
					getSMSCode();
					break;
				// 手机号码检查失败
				case 4098:
					// Only this exact reason text gets the network toast. Any other reason is
					// shown as the server sent it.
					if (existReason.equals("无法连接到服务器")) {
						Toast.makeText(RegisterActivity.this, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegisterActivity.this, " 失败原因  " + existReason, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
		isForgetPassword = getIntent().getBooleanExtra("isForgetPass", false);
		if (isForgetPassword) {
			type = 2; // type 在getIdentityCode中使用
		} else
			type = 1;
		mPhoneET = (EditText) findViewById(R.id.register_phonenumber);// 电话
		mPhoneBtn = (Button) findViewById(R.id.register_get_identify);// 接受短信按钮
		mBackTV = (TextView) findViewById(R.id.common_back_tv);
		mTitleTV = (TextView) findViewById(R.id.register_title_textview);// 标题
		mTipsTV = (TextView) findViewById(R.id.register_textview); // 提示文字
		mCodeET = (EditText) findViewById(R.id.register_login_code);// 电话验证码
		mNextToPassBtn = (TextView) findViewById(R.id.common_right_btn);// 真正的下一步
		// 监听器
		mPhoneET.addTextChangedListener(new MyTextWatcher(mPhoneET));

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// afterEvent only copies event, result and data into a Message. All handling happens in
		// mHandler on the UI thread.
		EventHandler eventHandler = new EventHandler() { // 短信发送
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.what = result;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eventHandler);
		// 60000 ms in 1000 ms ticks. onTick shows whole seconds by integer division, so 45500 ms
		// left displays "45s".
		time = new TimeCount(60000, 1000);
		if (isForgetPassword) {
			mTitleTV.setText("找回密码");
			mTipsTV.setText("立即开启网上预订，享受充值返现等优惠活动");
		}

		mBackTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPhoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are stripped before validation, and every read of the number in this
				// class repeats the same trim and strip.
				String phone = mPhoneET.getText().toString().trim().replaceAll(" ", "");
				if (StringUtils.isMobilePhone(phone)) {
					// The server check does a blocking HTTP call, so it runs on a new thread and
					// reaches the UI only through mHandler.
					new Thread(new Runnable() {// 获取验证码
						@Override
						public void run() {
							getIdentityCode();
						}
					}).start();
				} else {
					CommonUtils.showToast(RegisterActivity.this, "请输入正确的手机号");
				}
			}
		});
		// 下一步按钮
		mNextToPassBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = mCodeET.getText().toString().trim();// 验证码
				String phone = mPhoneET.getText().toString().trim().replaceAll(" ", "");
				if (StringUtils.isBlank(phone)) {
					CommonUtils.showToast(RegisterActivity.this, "手机号码不能为空");
				} else if (!StringUtils.isMobilePhone(phone)) { // 判断手机号码是否正确
					CommonUtils.showToast(RegisterActivity.this, "手机号码不正确");
				} else if (StringUtils.isBlank(code)) {
					CommonUtils.showToast(RegisterActivity.this, "验证码不能为空");
				} else {
					// The label and disabled state hold until SMSSDK answers. The handler restores
					// both on success and on error.
					mNextToPassBtn.setText("验证中...");
					mNextToPassBtn.setEnabled(false); // 防止连点
					SMSSDK.submitVerificationCode("86", phone, code);
				}
			}

		});
	}

	/**
	 * 向服务器检查手机号，并解析返回的数据
	 */
	private void getIdentityCode() {
		// A true "success" posts 4097, whose handler requests the SMS code. Otherwise the server's
		// "reason" is stored and 4098 is posted. A JSONException is caught and only printed, so no
		// message is posted and the UI stays as it was.
		try {
			JSONObject params = new JSONObject();
			params.put("mobile", mPhoneET.getText().toString().trim().replaceAll(" ", ""));
			params.put("siteId", 1);
			params.put("type", type);
			CommonUtils.L(TAG, params.toString());
			// 向服务器请求该手机号是否存在，然后判断是否被允许
			String result = HttpUtils.getHttpString("http://203.0.113.10/hotelclient/website/mobile/check",
					params.toString());
			CommonUtils.L(TAG, "检查手机账号是否存在服务器中--->" + result);
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				mHandler.sendEmptyMessage(4097); // 成功 --》 获取验证码
				
			} else {
				existReason = object.getString("reason");
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class LoadRegisterDataTask extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	// 短信发送处理
	private void getSMSCode() {
		// The button stays disabled while TimeCount runs. onTick keeps disabling it, and only
		// onFinish, 60 s later, enables it again, whatever the SDK reports.
		mPhoneBtn.setText("获取中...");
		mPhoneBtn.setEnabled(false);
		SMSSDK.getVerificationCode("86", mPhoneET.getText().toString().trim().replaceAll(" ", ""));
		time.start();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			mPhoneBtn.setEnabled(true);
			mPhoneBtn.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			mPhoneBtn.setEnabled(false);
			mPhoneBtn.setText(millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerEventHandler in onCreate, so SDK callbacks stop reaching mHandler
		// once the screen is destroyed.
		SMSSDK.unregisterAllEventHandler();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Together with onResume, this records each visible interval under TAG, the class name, as
		// the page name.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	// 用于键盘消失
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reacts only to touches that reach the activity itself. On press down it hides the soft
		// keyboard of the focused view, if that view is attached to a window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			if (RegisterActivity.this.getCurrentFocus() != null) {
				if (RegisterActivity.this.getCurrentFocus().getWindowToken() != null) {
					mInputMethodManager.hideSoftInputFromWindow(RegisterActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}

		return super.onTouchEvent(event);
	}

}
