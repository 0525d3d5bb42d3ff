package com.peltatix.crm.wheel.widget;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {
	/**
	 * itemIndex-int 被点击条目的位置
	 */
    void onItemClicked(WheelView wheel, int itemIndex);
}
