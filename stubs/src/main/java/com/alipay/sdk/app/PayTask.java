// Stand-in for Alipay's payment SDK (billing). It takes no money: every payment answers unpaid
// (resultStatus 6001, cancelled by the user) unless a test's own call to setPaidForTests(true)
// says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paidForTests;

	public PayTask(Activity activity) {
	}

	/** For tests only: makes the next payments answer paid (true) or unpaid (false). */
	public static void setPaidForTests(boolean paid) {
		paidForTests = paid;
	}

	/**
	 * Ignores isShowPayLoading and shows no payment screen, where Alipay's pay blocks on its own
	 * UI.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paidForTests) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
