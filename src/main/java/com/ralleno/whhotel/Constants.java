/*
 * Mutable static settings shared across the app. Screen and device fields stay 0 or null until
 * other code assigns them, and the cache path is resolved once, with a trailing slash, when the
 * class loads.
 */
package com.ralleno.whhotel;

import android.os.Environment;

public class Constants {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static float SCREEN_DENSTY;
	public static String HOST_ACTIVITY_PACKAGE_NAME;
	public static String HOST_ACTIVITY_CLASS_NAME;
	public static String IMEI;
	// 图片、安装包缓存目录
	public static String BASE_CACHE_IMAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/whhotel/";
	// 订单变化后返回订单列表时刷新
	public static boolean REFRESH_ORDER_LIST = false;
}
