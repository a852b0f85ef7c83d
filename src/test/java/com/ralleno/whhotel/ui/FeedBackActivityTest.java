/*
 * Checks the feedback form. The contact field is prefilled with the logged-in phone, each empty
 * field has its own toast, and a complete submit closes the screen and reaches the server.
 */
package com.ralleno.whhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralleno.whhotel.AppHarness;
import com.ralleno.whhotel.R;

import org.junit.Test;

public class FeedBackActivityTest extends AppHarness {

	@Test
	public void feedbackNeedsContactAndTextThenReachesTheHotel() {
		logIn("13800138000", "hotel123");
		Activity feedback = open(new Intent(app, FeedBackActivity.class));
		assertEquals("13800138000", ((EditText) feedback.findViewById(R.id.feedback_call_et)).getText().toString());
		// A lone space must count as empty, so the contact check has to trim the text before
		// testing it.
		type(feedback, R.id.feedback_call_et, " ");
		click(feedback, R.id.feedback_submit_btn);
		waitForToast("联系方式不能为空");
		type(feedback, R.id.feedback_call_et, "13800138000");
		click(feedback, R.id.feedback_submit_btn);
		waitForToast("建议内容不能为空");
		type(feedback, R.id.feedback_content_et, "早餐希望多些素食");
		click(feedback, R.id.feedback_submit_btn);
		waitForToast("感谢您的建议，我们会尽快处理");
		assertTrue(feedback.isFinishing());
		// Index 2 of the first advice row stored by the server holds the submitted text.
		assertEquals("早餐希望多些素食", server.advices.get(0)[2]);
	}
}
