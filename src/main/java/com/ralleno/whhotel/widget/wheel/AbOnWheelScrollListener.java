package com.ralleno.whhotel.widget.wheel;

/**
 * The Interface OnWheelScrollListener.
 */
public interface AbOnWheelScrollListener {

    /**
     * 滚动开始回调.
     * @param wheel 已改变的滚轮
     */
    public void onScrollingStarted(MyWheelView wheel);

    /**
     * 滚动结束回调.
     * @param wheel The wheel view whose state has changed.
     */
    public void onScrollingFinished(MyWheelView wheel);
}
