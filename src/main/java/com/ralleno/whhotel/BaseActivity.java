/*
 * Base for every screen: it registers itself with AppManager in onCreate and unregisters in
 * onDestroy, so killAllActivity reaches only live screens. The cast needs BaseApplication to be
 * the app's Application class.
 */
package com.ralleno.whhotel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * 所有界面的基类：登记到AppManager，销毁时移除
 */
public class BaseActivity extends Activity {

	protected BaseApplication mApplication;
	protected Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
	}
}
