/*
 * Shows the launching intent's "content" extra as text. The back label and the system back key
 * both leave through onBackMethod. When this is the only activity AppManager counts, that method
 * first opens MainActivity if a non-blank "phoneNumber" preference is stored, or LoginActivity
 * otherwise, so the app is never left without a screen.
 */
package com.ralleno.whhotel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralleno.whhotel.AppManager;
import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.utils.StringUtils;

public class PushDetailActivity extends BaseActivity {
	private TextView mTitleTV, mBackTV, mContentTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_detail);
		mTitleTV = (TextView) findViewById(R.id.push_detail_title);
		mBackTV = (TextView) findViewById(R.id.common_back_tv);
		mContentTV = (TextView) findViewById(R.id.push_detail_content);
		mContentTV.setText(getIntent().getStringExtra("content"));
		mBackTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackMethod();
			}
		});
	}

	@Override
	public void onBackPressed() {
		onBackMethod();
	}

	// 若是最后一个页面，则根据登录状态跳转到主页或登录页
	private void onBackMethod() {
		String userName = mApplication.mSharedPreferences.getString("phoneNumber", null);
		// A count of 1 means nothing is behind this screen, so finishing alone would leave no
		// page. With a larger count the method only finishes, which returns to the previous page.
		if (AppManager.getInstance().getActivitySize() == 1) {
			if (!StringUtils.isBlank(userName)) {
				startActivity(new Intent(this, MainActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
		}
		finish();
	}
}
