/*
 * Passes an item array to AbObjectWheelAdapter and also offers it as this package's WheelAdapter.
 */
package com.ralleno.whhotel.widget.numberwheel;

import com.ralleno.whhotel.widget.wheel.AbObjectWheelAdapter;

/**
 * 数组项的滚轮适配器
 */
public class ArrayWheelAdapter<T> extends AbObjectWheelAdapter<T> implements WheelAdapter {

	public ArrayWheelAdapter(T items[]) {
		super(items);
	}
}
