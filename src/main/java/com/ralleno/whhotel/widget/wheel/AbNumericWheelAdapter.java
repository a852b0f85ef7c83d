/*
 * Wheel items for each integer from min to max, both included, given as text.
 */
package com.ralleno.whhotel.widget.wheel;

/**
 * 从min到max的整数项
 */
public class AbNumericWheelAdapter implements AbWheelAdapter {

	private int minValue;
	private int maxValue;

	public AbNumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Range 1 to 12 gives 12 items, where index 0 is "1" and index 11 is "12". Other
			// indexes give null, which MyWheelView skips when drawing.
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Length of the longer bound's text, so -5 to 10 gives 2.
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}
