package com.peltatix.crm.wheel.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的条目接口
 */
public interface WheelViewAdapter {
	/**
	 * 给定一个索引和将被滚轮使用的ViewGroup返回视图
	 * 
	 * @param index
	 *            正在被请求的视图的条目
	 * @param convertView
	 *            将要重用的被回收的视图
	 * @param parent
	 *            该视图最终的父级
	 * @return the wheel item view
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 适配器里的条目总数
	 * 
	 * @return the items count
	 */
	int getItemsCount();

	/**
	 * 获取空项目。当滚轮顶[bottom]没有适配器提供时使用
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
	View getEmptyItem(View convertView, ViewGroup parent); 

	/**
	 * 在适配器加一个数据监听器
	 * 
	 * @param observer
	 *            will be notified about adapter changes
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 在适配器删除一个数据监听器
	 * 
	 * @param observer
	 *            will not be notified about adapter changes
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
