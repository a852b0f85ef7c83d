/*
 * Keeps one process-wide list of open screens so the app can finish them all at once. BaseActivity
 * adds each screen when it is created and removes it when it is destroyed.
 */
package com.ralleno.whhotel;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> mActivityStack = new Stack<Activity>();

	/**
	 * Creates the single instance on first use; synchronized so that two threads cannot each build
	 * one.
	 */
	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		mActivityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityStack.remove(activity);
	}

	public int getActivitySize() {
		return mActivityStack.size();
	}

	/**
	 * 结束所有登记的界面
	 */
	public void killAllActivity() {
		// Loops over a copy because finishing a screen can call removeActivity on the stack while
		// the loop still runs.
		for (Activity activity : new ArrayList<Activity>(mActivityStack)) {
			activity.finish();
		}
		mActivityStack.clear();
	}

	/**
	 * 退出应用
	 */
	public void AppExit(Context context) {
		killAllActivity();
	}
}
