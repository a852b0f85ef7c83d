/*
 * Holds state for the whole process, created once per app start: the shared preferences that keep
 * login data, and the selected-dishes map that screens read and write directly.
 */
package com.ralleno.whhotel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局Application：保存登录信息，已选菜品，初始化图片加载
 */
public class BaseApplication extends Application {

	public SharedPreferences mSharedPreferences;
	// 已选菜品：菜品id -> "名称|价格|数量"
	public Map<Integer, String> mapFoodList = new HashMap<Integer, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		mSharedPreferences = getSharedPreferences("whhotel", Context.MODE_PRIVATE);
		// Runs in onCreate because ImageLoader must be initialised before any screen calls
		// displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
