/*
 * Supplies a ViewPager with fragments from a list given at construction, plus optional page titles
 * by position. FragmentStatePagerAdapter handles adding, saving and removing the pages, and this
 * class only answers which fragment and which title belong at a position.
 */
package com.peltatix.crm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * ViewPager中加载Fragment的适配器
 */
public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
	List<? extends Fragment> fragmentList;
	List<String>title;

	/**
	 * 构造函数
	 * 
	 * @param list 装有Fragment的集合
	 */
	public ViewPagerFragmentAdapter(FragmentManager fm, List<? extends Fragment> list) {
		super(fm);
		// Only this constructor rejects a null list. The three-argument one stores fragmentList as
		// given.
		if (list == null) {
			throw new IllegalArgumentException("list不能为null");
		}
		this.fragmentList = list;
	}

    public ViewPagerFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragmentList, List<String> title) {
        super(fm);
        this.fragmentList = fragmentList;
        this.title=title;
    }

    @Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty title list gives "" for every page. Otherwise the title at the same
        // position is returned, so there must be at least as many titles as fragments.
        return title!=null&&!title.isEmpty()?title.get(position):"";
    }

    public void setTitle(List<String>title){
        this.title=title;
    }
}
