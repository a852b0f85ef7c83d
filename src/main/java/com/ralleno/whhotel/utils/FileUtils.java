/*
 * Manages the cache folder named in Constants: init creates it, including any parent folders, and
 * saveBitmap writes images into it by file name.
 */
package com.ralleno.whhotel.utils;

import android.graphics.Bitmap;

import com.ralleno.whhotel.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * 创建缓存目录
	 */
	public static void init() throws IOException {
		File dir = new File(Constants.BASE_CACHE_IMAGE_PATH);
		// A folder that already exists passes; a failed mkdirs raises IOException.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建目录" + dir);
		}
	}

	/**
	 * 保存图片到缓存目录
	 */
	public static void saveBitmap(String name, Bitmap bitmap) {
		File file = new File(Constants.BASE_CACHE_IMAGE_PATH, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Written as JPEG at quality 90; write errors are only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
