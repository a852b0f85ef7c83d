package com.ralleno.whhotel.widget.wheel;

public class AbObjectWheelAdapter<T> implements AbWheelAdapter {
	
	/** The default items length */
	public static final int DEFAULT_LENGTH = -1;
	
	// items
	private T items[];
	// length
	private int length;
	
	/**
	 * Constructor
	 * @param items the items
	 * @param length the max items length
	 */
	public AbObjectWheelAdapter(T items[], int length) {
		this.items = items;
		this.length = length;
    }

	
	/**
	 * Constructor
	 * @param items the items
	 */
	public AbObjectWheelAdapter(T items[]) {
		// Length defaults to -1, which getMaximumLength returns unchanged.
		this(items, DEFAULT_LENGTH);
    }


	@Override
	public String getItem(int index) {
		// Out-of-range indexes yield null instead of throwing; elements are shown through
		// toString().
		if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
	}


	@Override
	public int getItemsCount() {
		return items.length;
	}


	@Override
	public int getMaximumLength() {
		return length;
	}

}
