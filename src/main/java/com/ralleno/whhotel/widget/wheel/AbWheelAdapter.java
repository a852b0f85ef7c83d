package com.ralleno.whhotel.widget.wheel;

/**
 * FileName: AbWheelAdapter.java 
 * Description: 滚轮adapter接口
 */
public interface AbWheelAdapter {

    /**
     * 获取项目计数.
     *
     * @return the项目数
     */
    int getItemsCount();

    /**
     * 获取项目.
     *
     * @param index 索引
     * @return 项目,null时会忽略
     */
    String getItem(int index);

    /**
     * 获取最大长度.
     * 可用于对齐项目. 
     *
     * @return 项目的最大长度
     */
    int getMaximumLength();
}
