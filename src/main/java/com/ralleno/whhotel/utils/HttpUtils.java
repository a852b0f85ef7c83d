/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as one string. The two
 * POST methods send a single form field named param, either as given or after
 * RSAUtils.toEncryptStr, while the GET method sends no body. All three use the same timeouts, join
 * response lines without separators, and record the session cookie in the static currentSessionId.
 * Any exception becomes a small JSON failure string instead of being thrown. Each call blocks
 * until the whole response is read, so calls belong off the Android main thread.
 */
package com.ralleno.whhotel.utils;

import com.ralleno.whhotel.utils.encrypt.RSAUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
	// 保存服务器session值
	public static String currentSessionId;

	/**
	 * Posts param as the URL-encoded form body param=... With a null param no body is written, but
	 * the request is still sent as a POST.
	 */
	public static String getHttpString(String urlStr,
			String param) {
		URL url = null;
		HttpURLConnection urlConn = null;
		BufferedReader br = null;
		DataOutputStream dos = null;
		StringBuffer strBuffer = new StringBuffer();
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();

			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			// Connecting may take up to 5 seconds. The read timeout below waits up to 50 seconds
			// for data, after which the catch block builds the failure JSON.
			urlConn.setConnectTimeout(5000);
			// 设置读取时间超时50秒
			urlConn.setReadTimeout(50000);

			urlConn.connect();
			dos = new DataOutputStream(urlConn.getOutputStream());
			if (param != null) {
				// URL-encoding stops characters such as & and = inside param from splitting the
				// form body. For example, param a=b is sent as param=a%3Db.
				String nocrypt = "param=" + URLEncoder.encode(param, "UTF-8");
				CommonUtils.L("TAG", "nocrypt==" + urlStr);
				// getBytes uses the default charset, but the URL-encoded text is plain ASCII, so
				// the bytes come out the same.
				dos.write(nocrypt.getBytes());
				dos.flush();
				// Closing the output stream here ends the body before getInputStream reads the
				// response.
				dos.close();
			}
			br = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			String line = null;
			// readLine strips line endings, so a multi-line body comes back as one joined line.
			while ((line = br.readLine()) != null) { // 读取服务器返回值
				strBuffer.append(line);
			}

			/* 设置session */
			String cookieval = urlConn.getHeaderField("set-cookie");
			// Keeps only the part before the first semicolon, the name=value pair. A header value
			// like SID=abc; Path=/ is stored as SID=abc, and a value with no semicolon is stored
			// whole.
			if (cookieval != null) {
				int end = cookieval.indexOf(";");
				currentSessionId = end >= 0 ? cookieval.substring(0, end) : cookieval;
			}

		} catch (Exception e) {
			// Any failure lands here, including a malformed URL, a timeout, or an HTTP error
			// status that makes getInputStream throw. The result is
			// {"success":"false","reason":...}, with success as the string "false", so callers can
			// parse every result as JSON.
			e.printStackTrace();
			JSONObject jsontemp = new JSONObject();
			try {
				jsontemp.put("success", "false");
				jsontemp.put("reason", "无法连接到服务器");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsontemp.toString();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strBuffer.toString();
	}

	/**
	 * Same flow as getHttpString, except that the parameter first passes through
	 * RSAUtils.toEncryptStr and the result is URL-encoded into the param field.
	 */
	public static String getHttpStringEncrypt(String urlStr,
			String param) {
		URL url = null;
		HttpURLConnection urlConn = null;
		BufferedReader br = null;
		DataOutputStream dos = null;
		StringBuffer strBuffer = new StringBuffer();
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();

			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			urlConn.setConnectTimeout(5000);
			// 设置读取时间超时50秒
			urlConn.setReadTimeout(50000);

			urlConn.connect();
			dos = new DataOutputStream(urlConn.getOutputStream());
			if (param != null) {
				String crypted = RSAUtils.toEncryptStr(param);
				String encrypt = "param=" + URLEncoder.encode(crypted, "UTF-8");
				CommonUtils.L("TAG", "encrypt==" + encrypt);
				CommonUtils.L("TAG", "decrypt=="+RSAUtils.toDecryptStr(crypted));
				dos.write(encrypt.getBytes());
				dos.flush();
				dos.close();
			}
			br = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) { // 读取服务器返回值
				strBuffer.append(line);
			}

			/* 设置session */
			String cookieval = urlConn.getHeaderField("set-cookie");
			if (cookieval != null) {
				int end = cookieval.indexOf(";");
				currentSessionId = end >= 0 ? cookieval.substring(0, end) : cookieval;
			}

		} catch (Exception e) {
			e.printStackTrace();
			JSONObject jsontemp = new JSONObject();
			try {
				jsontemp.put("success", "false");
				jsontemp.put("reason", "无法连接到服务器");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsontemp.toString();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strBuffer.toString();
	}

	/**
	 * GET counterpart with no body, so any query must already be part of urlStr. It uses the same
	 * timeouts, session capture and failure JSON as the POST methods.
	 */
	public static String getHttpStringWithGet(String urlStr) {
		URL url = null;
		HttpURLConnection urlConn = null;
		BufferedReader br = null;
		StringBuffer strBuffer = new StringBuffer();
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();

			urlConn.setDoInput(true);
			urlConn.setRequestMethod("GET");
			urlConn.setUseCaches(false);
			urlConn.setConnectTimeout(5000);
			// 设置读取时间超时50秒
			urlConn.setReadTimeout(50000);

			urlConn.connect();
			br = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) { // 读取服务器返回值
				strBuffer.append(line);
			}

			/* 设置session */
			String cookieval = urlConn.getHeaderField("set-cookie");
			if (cookieval != null) {
				int end = cookieval.indexOf(";");
				currentSessionId = end >= 0 ? cookieval.substring(0, end) : cookieval;
			}

		} catch (Exception e) {
			e.printStackTrace();
			JSONObject jsontemp = new JSONObject();
			try {
				jsontemp.put("success", "false");
				jsontemp.put("reason", "无法连接到服务器");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsontemp.toString();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strBuffer.toString();
	}

}
