package com.ralleno.whhotel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ralleno.whhotel.BaseActivity;
import com.ralleno.whhotel.Constants;
import com.ralleno.whhotel.R;
import com.ralleno.whhotel.model.QueryEntityLogin;
import com.ralleno.whhotel.utils.CommonUtils;
import com.ralleno.whhotel.utils.FileUtils;
import com.ralleno.whhotel.utils.HttpUtils;
import com.ralleno.whhotel.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: CoverActivity
 * @Description: 启动界面
 */
public class CoverActivity extends BaseActivity {

	/**
	 * Log tag shared by every CommonUtils.L call in this activity.
	 */
	private final String TAG = CoverActivity.class.getSimpleName();
	/**
	 * Launcher icon decoded in onCreate and held so onDestroy can recycle it.
	 */
	private Bitmap bmp;
	private ProgressDialog pBar;// 进度条
	/**
	 * Bytes written so far by downLoadApp, added to on each read and used with AppSize to compute
	 * the percentage in the handler.
	 */
	private int downLoadFileSize;// 记录下载文件大小
	/**
	 * Total length reported by the download connection; the handler divides by it.
	 */
	private int AppSize;// 记录下载文件的总长加
	/**
	 * Filled by loadVersionData from the "path" field; a blank value means there is no update to
	 * offer.
	 */
	private String downloadUrl;
	private String currentVersionName;
	private String latestVersionName;
	private String mUserStr;
	private String mPasswordStr;

	/**
	 * Message codes for the version check result, kept apart from the small literal codes the
	 * handler also handles.
	 */
	private final static int CHECK_SUCCESS = 0X1001;
	private final static int CHECK_FAILURE = 0X1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 获取屏幕分辨率 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size and density are published through Constants for other screens to read.
		Constants.SCREEN_WIDTH = dm.widthPixels;
		Constants.SCREEN_HEIGHT = dm.heightPixels;
		Constants.SCREEN_DENSTY = dm.density;
		CommonUtils.L(TAG, "width-->" + Constants.SCREEN_WIDTH + ";height-->"
				+ Constants.SCREEN_HEIGHT + ";density-->"
				+ Constants.SCREEN_DENSTY);

		Constants.HOST_ACTIVITY_PACKAGE_NAME = getPackageName();
		Constants.HOST_ACTIVITY_CLASS_NAME = getClass().getName();

		// FileUtils.init runs only when external storage is mounted, and an IOException from it is
		// only printed, so startup goes on either way.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				FileUtils.init();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		 TelephonyManager tm = (TelephonyManager)
		 getSystemService(Context.TELEPHONY_SERVICE);
		 // With no device id, a random UUID is stored under "uuid" and reused on later launches,
		 // because getString returns the stored value once it exists.
		 if (tm.getDeviceId()==null) {
		 Constants.IMEI = mApplication.mSharedPreferences.getString("uuid",
		 CommonUtils.newRandomUUID());
		 mApplication.mSharedPreferences.edit().putString("uuid",
		 Constants.IMEI).commit();
		 } else {
		 Constants.IMEI = tm.getDeviceId();
		 }
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(false);

		// The launcher icon is written out as icon.jpg through FileUtils; the Bitmap stays in bmp
		// for recycling on destroy.
		bmp = BitmapFactory
				.decodeResource(getResources(), R.drawable.ic_launcher);
		FileUtils.saveBitmap("icon.jpg", bmp);

		setContentView(R.layout.activity_cover);

		// The progress dialog is built here but shown only after the user accepts an update.
		pBar = new ProgressDialog(this);
		pBar.setMessage("正在更新，请稍后");
		pBar.setTitle("版本更新");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		currentVersionName = getVersion();

		// The handler must be assigned before the version-check thread starts below, because that
		// thread posts its result to mHandler.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int result = 0;
				switch (msg.what) {
				// Case 0 has no break, so after setting the maximum it falls through to the
				// progress update.
				case 0:
					pBar.setMax(AppSize);
				case 110:
					// The percentage is computed with integers, multiplying before dividing; for
					// example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
					result = (downLoadFileSize * 100) / AppSize;
					Log.i("TAG", result + "%");
					pBar.setProgress(result);
					break;
				case 2:
					Toast.makeText(CoverActivity.this, "文件下载完成",
							Toast.LENGTH_LONG).show();

					break;
				// Code 6 is sent by loadData after a successful login and opens MainActivity; code
				// 7 reports a failed login and opens LoginActivity.
				case 6:
					startActivity(new Intent(CoverActivity.this,
							MainActivity.class));
					finish();
					break;
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(CoverActivity.this, error, Toast.LENGTH_LONG)
							.show();
					break;
				case 7:
					Toast.makeText(CoverActivity.this, "自动登录失败，请重新登录 ",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(CoverActivity.this,
							LoginActivity.class));
					finish();
					break;
				case CHECK_SUCCESS:
					// A blank download path means no newer version, so startup goes straight to
					// automatic login; otherwise the user is asked whether to update.
					if (StringUtils.isBlank(downloadUrl)) {
						autoLogin();
					} else {
						doNewVersionUpdate();
					}
					break;
				case CHECK_FAILURE:
					autoLogin();
					break;
				default:
					break;
				}
			}
		};

		// The version check does network I/O, so it runs on its own thread and reports back only
		// through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadVersionData();
			}
		}).start();

	}

	private void autoLogin() {
		mUserStr = mApplication.mSharedPreferences.getString("phoneNumber",
				null);
		mPasswordStr = mApplication.mSharedPreferences.getString("password",
				null);
		// With no saved phone number or password, the login screen opens after a 2000 ms delay.
		// Otherwise the login request runs on a background thread.
		if (StringUtils.isEmpty(mUserStr) || StringUtils.isEmpty(mPasswordStr)) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(CoverActivity.this,
							LoginActivity.class));
					finish();
				}
			}, 2000);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadData(mUserStr, mPasswordStr);
				}
			}).start();
		}
	}

	private void loadData(String phoneNumber, String password) {
		try {
			// The login payload carries the saved credentials, the literal 1 and the JPush
			// registration id, serialized to JSON with Gson.
			QueryEntityLogin mloginData = new QueryEntityLogin(phoneNumber,
					password, 1, JPushInterface.getRegistrationID(this));
			Gson gson = new Gson();
			String loginStr = gson.toJson(mloginData);
			CommonUtils.L(TAG, "loadData---->" + phoneNumber);
			String result = HttpUtils.getHttpString(
					"http://203.0.113.25/hotelclient/website/user/login",
					loginStr);
			CommonUtils.L(TAG, "loadData---->" + result);

			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			// On success the confirmed phone number, password, name, userId and secrettoken are
			// each saved with a separate synchronous commit before MainActivity is opened through
			// message 6.
			if (success) {
				int userId = object.getInt("userId");
				String secrettoken = object.getString("secrettoken");
				String name = object.getString("name");
				mApplication.mSharedPreferences.edit()
						.putString("phoneNumber", phoneNumber).commit();
				mApplication.mSharedPreferences.edit()
						.putString("personName", name).commit();
				mApplication.mSharedPreferences.edit()
						.putString("password", password).commit();
				mApplication.mSharedPreferences.edit()
						.putInt("userId", userId).commit();
				mApplication.mSharedPreferences.edit()
						.putString("secrettoken", secrettoken).commit();
				mHandler.sendEmptyMessage(6);
			} else {
				mHandler.sendEmptyMessage(7);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(7);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!bmp.isRecycled() || bmp != null) {
			bmp.recycle();
			bmp = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CoverActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CoverActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Back presses are swallowed, so the user cannot leave this screen while the checks run.
		return;
	}

	/**
	 * @return 当前应用的版本号
	 */
	private String getVersion() {
		// Returns null if the package lookup fails.
		String version = null;
		// 包管理器
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取版本信息
	 */
	private void loadVersionData() {
		try {
			// The "#" placeholder is replaced with the current version name. If getVersion
			// returned null, replace throws, and the catch below reports CHECK_FAILURE.
			String VERSION_CHECK_URL = "http://updates.example:8088/clientServer/mobile/versioncheck/#/2/1"
					.replace("#", getVersion());
			String result = HttpUtils.getHttpStringWithGet(VERSION_CHECK_URL);
			CommonUtils.L(TAG, result);

			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				latestVersionName = object.getString("version");
				downloadUrl = object.getString("path");
				CommonUtils.L(TAG, downloadUrl);
				mHandler.sendEmptyMessage(CHECK_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(CHECK_FAILURE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(CHECK_FAILURE);
		}
	}

	private void doNewVersionUpdate() {
		new AlertDialog.Builder(CoverActivity.this)
				.setTitle("版本更新")
				.setMessage(
						"当前版本：" + currentVersionName + "\n新版本："
								+ latestVersionName + "\n是否更新？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The download needs mounted external storage; without it only a
								// toast is shown and neither login nor the download continues.
								if (isSdCardExsit()) {
									pBar.show();
									pBar.setCanceledOnTouchOutside(false);
									// Download and install run in sequence on a worker thread, so
									// install sees the finished file only after downLoadApp
									// returns.
									new Thread() {
										@Override
										public void run() {
											CommonUtils.L(TAG, "downloadUrl"
													+ downloadUrl);
											downLoadApp(downloadUrl,
													"1822.apk");
											pBar.cancel();
											install("1822.apk");
										}
									}.start();
								} else {
									CommonUtils.showToast(CoverActivity.this,
											"SD卡不存在");
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Declining the update continues with automatic login on the
								// current version.
								autoLogin();
							}
						}).show();

	}

	/**
	 * 读取Sd卡状态
	 * 
	 * @return 判断结果
	 */
	public static boolean isSdCardExsit() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 下载文件
	 */
	public void downLoadApp(String path, String appName) {
		FileOutputStream bos = null;
		InputStream is = null;
		HttpURLConnection urlConn = null;
		try {
			// The target folder is created if missing, and any earlier file with the same name is
			// deleted so the new download starts from an empty file.
			File fileP = new File(Constants.BASE_CACHE_IMAGE_PATH);
			if (!fileP.exists()) {
				fileP.mkdirs();
			}
			File myCaptureFile = new File(Constants.BASE_CACHE_IMAGE_PATH
					+ appName);
			if (myCaptureFile.exists()) {
				myCaptureFile.delete();
			}
			myCaptureFile.createNewFile();
			bos = new FileOutputStream(myCaptureFile);
			CommonUtils.L(TAG, "1111");
			URL url = new URL(path);
			urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("GET");
			urlConn.setUseCaches(false);
			// Connecting may take up to 5 seconds, and each read may wait up to 50 seconds, before
			// an exception ends the download.
			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(50000);
			urlConn.connect();
			is = urlConn.getInputStream();
			AppSize = urlConn.getContentLength();
			byte[] buf = new byte[1024];

			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
				String pushString = new String(buf);
				CommonUtils.L(TAG, "buffer=======>" + pushString);
				// Each chunk adds its real length to the total and sends message 110, so the
				// progress bar moves once per buffer of up to 1024 bytes.
				downLoadFileSize += len;
				mHandler.sendEmptyMessage(110);
				CommonUtils.L(TAG, "2222");
			}
			// The completion toast is sent only when the read loop reaches end of stream;
			// exceptions skip it and go to the catch blocks.
			mHandler.sendEmptyMessage(2);
			bos.flush();
		} catch (MalformedURLException e) {
			CommonUtils.L(TAG, "MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			CommonUtils.L(TAG, "IOException");
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) bos.close();
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (urlConn != null) urlConn.disconnect();
		}
	}

	/**
	 * 安装新版本
	 */
	private void install(String appName) {
		File apkFile = new File(Constants.BASE_CACHE_IMAGE_PATH + appName);
		// A file that fails the signature check is deleted and startup continues through
		// CHECK_FAILURE, which leads to automatic login.
		if (!isSignedLikeThisApp(apkFile)) {
			apkFile.delete();
			mHandler.sendEmptyMessage(CHECK_FAILURE);
			return;
		}
		// The install prompt is opened through a VIEW intent on the file URI with the Android
		// package archive MIME type.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// The archive is rejected when it cannot be parsed, carries no signatures, or declares a
		// package name other than this app's.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so they
			// must have the same length, and each Signature must be equal to the one at the same
			// position.
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package info cannot be read, the archive is treated as not
			// matching.
			e.printStackTrace();
			return false;
		}
	}
}
