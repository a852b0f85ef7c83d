/*
 * Builds the account settings page: rows opening password, order, feedback and favourites screens,
 * a logout action, and a checkbox that switches push messages on the server. Toggling the box
 * records the choice in isPushOn and sends it from a background thread through changePushStatus,
 * which posts the outcome to a Handler made on the UI thread. The handler saves an accepted choice
 * in shared preferences, or on failure restores the saved one and reports the reason, so
 * preferences hold the last value the server accepted.
 */
package com.ralleno.whhotel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseFragment;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {

	private final String TAG = MineFragment.class.getSimpleName();
	private RelativeLayout mPasswordLayout, mFeedbackLayout, mCollectLayout, mOrderLayout;
	private TextView mLogoutTV;
	/**
	 * The push choice the checkbox shows, 1 for on and 0 for off. It is read and written by both
	 * the UI thread and the worker thread, hence volatile.
	 */
	private volatile int isPushOn = 1;
	private CheckBox mPushCB = null;
	private String reason = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Created here on the UI thread so replies posted from the worker thread can safely touch
		// views and show toasts.
		mHandler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// On success, arg1 carries the value that was sent, and it becomes the saved
				// default the next time the page is built.
				case 4097:
					mApplication.mSharedPreferences.edit().putInt("isPushOn", msg.arg1).commit();
					if(0==msg.arg1){
						CommonUtils.showToast(mContext, "关闭推送");
					}else if(1==msg.arg1){
						CommonUtils.showToast(mContext, "开启推送");
					}
					
					break;
				case 4098:
					reason=(String)msg.obj;
					// Example: the saved value is 1, the user unchecks, isPushOn becomes 0 and the
					// request fails. Here arg1 0 equals isPushOn, so isPushOn returns to 1 and the
					// box is rechecked. A newer toggle made in between would leave them unequal
					// and untouched.
					if(msg.arg1==isPushOn){//the switch still shows the choice that failed
						isPushOn=mApplication.mSharedPreferences.getInt("isPushOn", 1);
						mPushCB.setChecked(1==isPushOn);
					}
					// An authentication failure ends the session: it starts login, closes every
					// tracked activity and wipes all saved preferences, including the push choice.
					if(reason.equals("认证失败")){
						CommonUtils.showToast(mContext, reason);
						startActivity(new Intent(mContext,LoginActivity.class));
						AppManager.getInstance().killAllActivity();
						mApplication.mSharedPreferences.edit().clear().commit();
						
					}else if(reason.equals("无法连接到服务器")){
						Toast.makeText(mContext, "数据加载失败，请检查网络后重试 ", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, " 失败原因  "+reason, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
		
		View rootView = inflater
				.inflate(R.layout.fragment_mine, container, false);
		mPasswordLayout = (RelativeLayout) rootView
				.findViewById(R.id.mine_password_layout);
		mFeedbackLayout = (RelativeLayout) rootView
				.findViewById(R.id.mine_feedback_layout);
		mCollectLayout = (RelativeLayout) rootView
				.findViewById(R.id.mine_collect_layout);
		mOrderLayout = (RelativeLayout) rootView
				.findViewById(R.id.mine_order_layout);
		mLogoutTV = (TextView) rootView.findViewById(R.id.mine_logout_tv);
		mPushCB = (CheckBox) rootView.findViewById(R.id.mine_push_checkbox);
		// The value defaults to 1, so push shows as on until a choice is saved. The box is set
		// before its listener is attached, so loading the page sends no request.
		isPushOn=mApplication.mSharedPreferences.getInt("isPushOn", 1);
		//根据推送设置默认是否为开启推送
		if(0==isPushOn){
			mPushCB.setChecked(false);
		}else if(1==isPushOn){
			mPushCB.setChecked(true);
		}
		
		//推送开关被勾选
		mPushCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked==(1==isPushOn)){//a failed choice was put back
					return;
				}
				// Only a real change gets here. changePushStatus waits on the HTTP reply, so it
				// runs on a new thread rather than the UI thread.
				if(isChecked){
					isPushOn=1;
				}else{
					isPushOn=0;
				}
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						changePushStatus();
					}
				}).start();
			}
		});
		
		mPasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,
						ChangePasswordActivity.class));
			}
		});
		
		mOrderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,
						OrderListActivity.class));
			}
		});
		
		mFeedbackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,
						FeedBackActivity.class));
			}
		});
		
		mCollectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,
						CollectActivity.class));
			}
		});

		mLogoutTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						.setTitle("应用提示")
						.setMessage("确定要退出当前登陆账号吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Logout clears every saved preference, including the
										// stored user id and push choice, before going to login
										// and closing all tracked activities.
										mApplication.mSharedPreferences.edit().clear().commit();
										startActivity(new Intent(mContext,LoginActivity.class));
										AppManager.getInstance().killAllActivity();
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
			}
		});
		return rootView;
	}
	
	/**
	 * synchronized makes overlapping toggles send their requests one at a time. The type variable
	 * snapshots isPushOn at the start, so the reply is tagged with the value actually sent even if
	 * the user toggles again.
	 */
	public synchronized void changePushStatus(){
		int type=isPushOn;
		try {
			JSONObject params = new JSONObject();
			params.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
			params.put("secrettoken",
					mApplication.mSharedPreferences.getString("secrettoken", null));
			params.put("type", type);//0为不开启消息推送，1为开启消息推送
			params.put("siteId", 1);
			CommonUtils.L(TAG, params.toString());
			String result = HttpUtils.getHttpString(
					"http://203.0.113.25/hotelclient/website/push/modify", params.toString());
			CommonUtils.L(TAG, result);
			// A reply that is not JSON or lacks success throws JSONException. That case is
			// reported as a connection failure, with the sent value in arg1 so the handler can
			// roll it back.
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				mHandler.obtainMessage(4097, type, 0).sendToTarget();
			}else {
				mHandler.obtainMessage(4098, type, 0, jsonObject.getString("reason")).sendToTarget();
			}
		} catch (JSONException e) {
			mHandler.obtainMessage(4098, type, 0, "无法连接到服务器").sendToTarget();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
