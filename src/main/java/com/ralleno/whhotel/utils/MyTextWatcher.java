/*
 * Regroups a phone field's text after every edit: spaces are stripped, then put back before the
 * 4th and 8th digits.
 */
package com.ralleno.whhotel.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 手机号输入时按 3-4-4 分组显示，如"138 0013 8000"
 */
public class MyTextWatcher implements TextWatcher {

	private final EditText mEditText;

	public MyTextWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replaceAll(" ", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// Typing "1234" gives "123 4", and eight digits give "123 4567 8".
			if (i == 3 || i == 7) {
				grouped.append(' ');
			}
			grouped.append(digits.charAt(i));
		}
		String text = grouped.toString();
		// Rewrites only when grouping changed something, which also ends the cycle once the text
		// is already grouped.
		if (!text.equals(s.toString())) {
			// The listener is detached during setText, because otherwise setText would call
			// afterTextChanged again. The cursor is then moved to the end.
			mEditText.removeTextChangedListener(this);
			mEditText.setText(text);
			mEditText.setSelection(text.length());
			mEditText.addTextChangedListener(this);
		}
	}
}
