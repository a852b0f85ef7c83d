/*
 * Callback interface that WheelDialog uses to hand back the item text chosen when OK is pressed.
 */
package com.ralleno.whhotel.widget.numberwheel;

public interface PriorityListener {

    public void refreshDataUI(final String strSelected);

}
