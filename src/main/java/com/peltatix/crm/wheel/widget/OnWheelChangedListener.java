package com.peltatix.crm.wheel.widget;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
	/**
	 * 
	 * oldValue-int 前面的Value
	 */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
