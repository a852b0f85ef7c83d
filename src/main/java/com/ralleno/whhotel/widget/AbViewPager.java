/*
 * A ViewPager subclass that adds no behavior; it only gives layouts their own type name.
 */
package com.ralleno.whhotel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图片用的ViewPager
 */
public class AbViewPager extends ViewPager {

	public AbViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
