/*
 * Base for tab fragments: on attach it keeps the host context and the BaseApplication, so both
 * stay null until onAttach has run.
 */
package com.ralleno.whhotel;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * 所有标签页的基类
 */
public class BaseFragment extends Fragment {

	protected Context mContext;
	protected BaseApplication mApplication;
	protected Handler mHandler;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mApplication = (BaseApplication) context.getApplicationContext();
	}
}
