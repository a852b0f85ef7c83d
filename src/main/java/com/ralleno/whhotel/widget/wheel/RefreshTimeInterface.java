/*
 * Callback receiving the dialog's chosen date and time as text.
 */
package com.ralleno.whhotel.widget.wheel;

public interface RefreshTimeInterface {
	public void refreshTime(String date);
}
