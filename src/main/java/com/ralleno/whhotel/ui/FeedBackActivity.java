/*
 * Collects a contact number and suggestion text, posts them as JSON from a worker thread, and
 * reports the outcome on the main thread through mHandler. onCreate builds the handler first, then
 * binds the views and pre-fills the contact field from the stored phoneNumber preference. The
 * submit button checks both fields before it starts the worker. On a server failure, submitAdvise
 * stores the server's reason before it sends message 4098, so the handler reads that reason after
 * it has been written.
 */
package com.ralleno.whhotel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback Activity
 */
public class FeedBackActivity extends BaseActivity {

	private TextView mBackTV;
	private EditText mCallET;
	private EditText mContentET;
	private Button mSubmitBtn;

	/**
	 * Written by the worker thread in submitAdvise and read by the handler only when message 4098
	 * is handled.
	 */
	private String reason = null;

	private String buyerPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		// This no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread. The worker therefore hands all dialog, toast and navigation work to it by
		// message code.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Success: closes the progress dialog opened on submit, thanks the user, clears
				// the text and finishes the screen.
				case 4097:
					CommonUtils.hideProgressDialog();
					CommonUtils.showToast(FeedBackActivity.this, "感谢您的建议，我们会尽快处理");
					mContentET.setText("");
					finish();
					break;
				case 4098:
					CommonUtils.hideProgressDialog();
					// 认证失败，需要重新登陆
					if ("认证失败".equals(reason)) {
						CommonUtils.showToast(FeedBackActivity.this, reason);
						startActivity(new Intent(FeedBackActivity.this, LoginActivity.class));
						
						// 把前面所有的Activity都清空
						AppManager.getInstance().killAllActivity();
						// Clearing the whole preference store also removes the userId, secrettoken
						// and phoneNumber entries this class reads.
						mApplication.mSharedPreferences.edit().clear().commit();
					}else if ("无法连接到服务器".equals(reason)) {
						Toast.makeText(FeedBackActivity.this, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FeedBackActivity.this, " 失败原因  " + reason, Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
				}
			};
		};

		mBackTV = (TextView) findViewById(R.id.common_back_tv);
		mCallET = (EditText) findViewById(R.id.feedback_call_et);
		mContentET = (EditText) findViewById(R.id.feedback_content_et);
		mSubmitBtn = (Button) findViewById(R.id.feedback_submit_btn);

		// With no saved number the default is null, and the field shows empty.
		buyerPhone = mApplication.mSharedPreferences.getString("phoneNumber", null);
		mCallET.setText(buyerPhone);

		mBackTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed and captured as finals, so the worker thread gets a
				// snapshot instead of reading the EditTexts off the main thread.
				final String callStr = mCallET.getText().toString().trim();
				final String contentStr = mContentET.getText().toString().trim();

				// Contact is checked before content, so only one toast shows even when both fields
				// are blank.
				if (StringUtils.isBlank(callStr)) {
					CommonUtils.showToast(FeedBackActivity.this, "联系方式不能为空");
				} else if (StringUtils.isBlank(contentStr)) {
					CommonUtils.showToast(FeedBackActivity.this, "建议内容不能为空");
				} else {
					// The handler closes this dialog for both result codes.
					CommonUtils.showProgreeDialog(FeedBackActivity.this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							submitAdvise(callStr, contentStr);
						}
					}).start();
				}
			}
		});

	}

	/**
	 * 提交建议
	 */
	public void submitAdvise(String phoneStr, String contentStr) {
		// Runs on the worker thread and posts the request synchronously. It sends 4097 when
		// success is true and 4098 otherwise. siteId is fixed at 1, and userId falls back to 0
		// when none is stored.
		try {
			JSONObject params = new JSONObject();
			params.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
			params.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", null));
			params.put("phone", phoneStr);
			params.put("content", contentStr);
			params.put("siteId", 1);

			String result = HttpUtils.getHttpString("http://203.0.113.10/hotelclient/website/advice/save", params.toString());

			CommonUtils.L("TAG", result);

			JSONObject jsonResult = new JSONObject(result);

			boolean success = jsonResult.getBoolean("success");
			if (success) {
				mHandler.sendEmptyMessage(4097);
			} else {
				reason = jsonResult.getString("reason");
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON, or that lacks success or reason, also ends as 4098,
			// without assigning reason.
			mHandler.sendEmptyMessage(4098);
		}
	}
}
