/*
 * Builds a wallet top-up order from PartnerConfig and the saved phone number, signs it with
 * SHA1withRSA, and hands it to Alipay's PayTask on a worker thread. The result comes back through
 * a main-looper handler as a toast. PartnerConfig must be filled in before pay is called.
 */
package com.ralleno.whhotel.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.ralleno.whhotel.BaseApplication;
import com.ralleno.whhotel.utils.CommonUtils;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 钱包充值：按PartnerConfig生成订单并签名，交给支付宝支付
 */
public class Alipay {

	private final Context mContext;
	private final BaseApplication mApplication;
	/**
	 * Bound to the main looper, where toasts must be shown.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Alipay(Context context, BaseApplication application) {
		mContext = context;
		mApplication = application;
	}

	public void pay() {
		try {
			String orderInfo = getOrderInfo();
			// The Base64 signature can contain "+", "/" and "=", so it is URL-encoded before it is
			// joined to the quoted parameters.
			final String payInfo = orderInfo + "&sign=\""
					+ URLEncoder.encode(sign(orderInfo), "UTF-8") + "\"&sign_type=\"RSA\"";
			// PayTask.pay blocks until the payment ends, so it runs off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// This cast requires the context to be an Activity.
					final String result = new PayTask((Activity) mContext).pay(payInfo, true);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							CommonUtils.showToast(mContext, resultText(result));
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showToast(mContext, "支付失败");
		}
	}

	private String getOrderInfo() {
		// Each value is wrapped in double quotes and the pairs are joined with "&". A null
		// PartnerConfig field becomes the text null.
		return "partner=\"" + PartnerConfig.PARTNER + "\"&seller_id=\"" + PartnerConfig.SELLER
				+ "\"&out_trade_no=\"" + PartnerConfig.ORDER_NUM + "\"&subject=\"钱包充值\"&body=\""
				+ mApplication.mSharedPreferences.getString("phoneNumber", "")
				+ "\"&total_fee=\"" + PartnerConfig.PRICE
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	private String sign(String content) throws Exception {
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(PartnerConfig.RSA_PRIVATE, Base64.DEFAULT))));
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP keeps the signature on a single line.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/**
	 * resultStatus 9000 成功，8000 确认中，其余失败
	 */
	static String resultText(String result) {
		// Matches by substring, so a null result or any other status, for example
		// resultStatus={6001}, counts as a failure.
		if (result != null && result.contains("resultStatus={9000}")) {
			return "支付成功";
		} else if (result != null && result.contains("resultStatus={8000}")) {
			return "支付结果确认中";
		}
		return "支付失败";
	}
}
