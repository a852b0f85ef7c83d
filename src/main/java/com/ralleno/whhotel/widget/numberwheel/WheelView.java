/*
 * Adds nothing to MyWheelView; it exposes the same wheel under this package's name.
 */
package com.ralleno.whhotel.widget.numberwheel;

import android.content.Context;
import android.util.AttributeSet;

import com.ralleno.whhotel.widget.wheel.MyWheelView;

/**
 * 数量选择滚轮，即MyWheelView
 */
public class WheelView extends MyWheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
