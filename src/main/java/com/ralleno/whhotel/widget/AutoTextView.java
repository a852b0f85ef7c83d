/*
 * Fading text switcher that builds each of its TextViews through makeView, with a fixed text
 * color.
 */
package com.ralleno.whhotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 带动画切换文字的TextView：next()准备动画，setText()换上新文字
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registering the factory here makes the switcher create both of its child views right
		// away.
		setFactory(this);
	}

	@Override
	public View makeView() {
		TextView textView = new TextView(getContext());
		textView.setTextColor(0xff333333);
		return textView;
	}

	/**
	 * 下一条文字的进出动画
	 */
	public void next() {
		// Builds new animations on each call; they apply to the next setText. Each fade lasts 500
		// ms.
		AlphaAnimation in = new AlphaAnimation(0f, 1f);
		in.setDuration(500);
		AlphaAnimation out = new AlphaAnimation(1f, 0f);
		out.setDuration(500);
		setInAnimation(in);
		setOutAnimation(out);
	}
}
