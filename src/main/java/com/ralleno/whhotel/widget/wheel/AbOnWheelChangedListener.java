package com.ralleno.whhotel.widget.wheel;

/**
 * The Interface AbOnWheelChangedListener.
 */
public interface AbOnWheelChangedListener {

    /**
     * 滚轮改变时调用.
     * @param wheel 已经改变的滚轮.
     * @param oldValue The old value of current item.旧值
     * @param newValue The new value of current item.新值
     */
    void onChanged(MyWheelView wheel, int oldValue, int newValue);
}
