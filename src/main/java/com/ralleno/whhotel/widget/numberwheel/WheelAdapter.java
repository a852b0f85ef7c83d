package com.ralleno.whhotel.widget.numberwheel;

/**
 * Wheel adapter interface for providing an wheel's items
 */
public interface WheelAdapter {
	
	/**
	 * Gets wheel's items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by its index
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to measure size of the wheel text item view.
	 * @return the length of the longets wheel item
	 */
	int getMaximumLength();
}
