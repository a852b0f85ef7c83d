/*
 * Lets the user change their password. The submit button checks the three fields on the UI thread,
 * then a worker thread calls changePassword, which posts the request and reports back through
 * mHandler. Message 4097 shows a success toast and closes the screen; 4098 shows either a network
 * hint or the server's reason. On success, the server's new secrettoken and the new password
 * replace the stored values.
 */
package com.ralleno.whhotel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
	
	private TextView mBackTV;
	
	private EditText mOldPassET;
	private EditText mNewPassET;
	private EditText mNewPassET2;
	private Button mSubmitBtn;
	
	
	/**
	 * Written by the worker thread before 4098 is sent and read by the handler afterwards.
	 */
	private String reason = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		
		
		// Bound to the main thread, so the worker's results can show toasts and call finish.
		mHandler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
		        switch (msg.what) {
		        case 4097:
		        	CommonUtils.hideProgressDialog();
		        	CommonUtils.showToast(ChangePasswordActivity.this, "密码修改成功，请牢记您的新密码");
		        	finish();
		            break;
		        case 4098:
		        	CommonUtils.hideProgressDialog();
		            // Calling equals on the constant keeps the check from failing on a null
		            // reason.
		            if("无法连接到服务器".equals(reason)){
		            	Toast.makeText(ChangePasswordActivity.this, "密码修改失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
		            }else {
		            	Toast.makeText(ChangePasswordActivity.this, " 失败原因  " + reason, Toast.LENGTH_SHORT).show();
		            }
		        	break;
				
		        }
		    };
		    
		};

		mBackTV = (TextView) findViewById(R.id.common_back_tv);
		mOldPassET = (EditText)findViewById(R.id.password_old_et);
		mNewPassET = (EditText)findViewById(R.id.password_new_et);
		mNewPassET2 = (EditText)findViewById(R.id.password_new_et2);
		mSubmitBtn = (Button)findViewById(R.id.password_submit_btn);

		
		mBackTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Inputs are trimmed, so surrounding spaces neither count as content nor affect
				// the comparisons below.
				final String oldStr = mOldPassET.getText().toString().trim();
				final String newStr = mNewPassET.getText().toString().trim();
				final String newStr2 = mNewPassET2.getText().toString().trim();
				// Checks run in order and stop at the first failure. For example, old "abc" with
				// new and confirm both "abc" passes the match check and is then rejected as the
				// same as the old password.
				if(StringUtils.isBlank(oldStr)){
					CommonUtils.showToast(ChangePasswordActivity.this, "原密码不能为空");
				}else if(StringUtils.isBlank(newStr) || StringUtils.isBlank(newStr2)){
					CommonUtils.showToast(ChangePasswordActivity.this, "新密码不能为空");
				}else if(!StringUtils.isEqual(newStr, newStr2)){
					CommonUtils.showToast(ChangePasswordActivity.this, "两次密码不一致");
				}else if(StringUtils.isEqual(newStr, oldStr)){
					CommonUtils.showToast(ChangePasswordActivity.this, "新密码与旧密码不能相同");
				}else {
					// The progress dialog stays up until the handler receives 4097 or 4098.
					CommonUtils.showProgreeDialog(ChangePasswordActivity.this);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							changePassword(oldStr, newStr, newStr2);
						}
					}).start();	
				}
			}
		});
		
		
	}
	
	/**
	 * Builds the JSON body by hand with the stored user id (0 if absent), the old and new
	 * passwords and site 1, then posts it synchronously, so it must run off the UI thread.
	 */
	public void changePassword(String oldStr, String newStr, String newStr2){
		try {
			JSONObject obj = new JSONObject();
			obj.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
			obj.put("newpassword", newStr);
			obj.put("password", oldStr);
			obj.put("siteId", 1);
			
			String result = HttpUtils.getHttpString("http://203.0.113.25/hotelclient/website/password/modify", obj.toString());
			
			// A reply that is not JSON, or that lacks the success, secrettoken or reason key it
			// needs, throws JSONException and is reported as a connection failure.
			JSONObject obj1 = new JSONObject(result);
			boolean success = obj1.getBoolean("success");
			if(success){
				// The server returns a new secrettoken on success. Storing it replaces the one
				// that requests such as CampaignFragment's read from preferences.
				String secrettoken = obj1.getString("secrettoken");
				mApplication.mSharedPreferences.edit().putString("secrettoken", secrettoken).commit();
				mApplication.mSharedPreferences.edit().putString("password", newStr).commit();
				mHandler.sendEmptyMessage(4097);
			}else {
				reason = obj1.getString("reason");
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			reason = "无法连接到服务器";
			mHandler.sendEmptyMessage(4098);
		}	
	}
	
	
}
