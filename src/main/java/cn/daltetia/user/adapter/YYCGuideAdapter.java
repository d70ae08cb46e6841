/*
 * Supplies the four pages of the guide pager, each a new YYCGuideFragment that receives its page
 * index under the argument key "fragment_state"; the pager calls getItem only when it must create
 * a page, and every call builds a fresh fragment.
 */
package cn.daltetia.user.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.daltetia.user.welcome.YYCGuideFragment;

/**
 * 引导页面的PagerAdapter
 */
public class YYCGuideAdapter extends FragmentStatePagerAdapter {

	/**
	 * 构造器
	 * @param fm
	 */
	public YYCGuideAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = new YYCGuideFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_state", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return 4;
	}

}
