package com.peltatix.crm.wheel.widget;

/**
 * Wheel adapter interface.
 * wheel 适配器
 */
public interface WheelAdapter {
    /**
     * 得到备选条目的数量
     *
     * @return the count of wheel items
     */
    public int getItemsCount();
    /**
     * 得到一个字符串表示的item
     *
     * @param index the item index
     * @return the wheel item text
     */
    public String getItem(int index);
    /**
     * 获取条目最大长度 (可选)
     *
     * @return the maximum length of wheel item text
     */
    public int getMaximumLength();
}
