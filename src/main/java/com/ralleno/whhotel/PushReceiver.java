/*
 * Reacts only when the user taps a push notification, and opens PushDetailActivity with the alert
 * text as its "content" extra.
 */
package com.ralleno.whhotel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.ralleno.whhotel.ui.PushDetailActivity;

/**
 * 用户打开推送通知时显示推送内容
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// NEW_TASK is required because a receiver's context is not an activity.
			context.startActivity(new Intent(context, PushDetailActivity.class)
					.putExtra("content", intent.getExtras().getString(JPushInterface.EXTRA_ALERT))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
