/*
 * Supplies a pager with two pages, each a new YYCOwnHBFragment told its page index, 0 or 1,
 * through the "fragment_state" argument, which the state pager keeps when it recreates fragments.
 */
package cn.daltetia.user.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.daltetia.user.own.YYCOwnHBFragment;

public class YYCOwnHBFragmentAdapter extends FragmentStatePagerAdapter {
	public YYCOwnHBFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new YYCOwnHBFragment();
		Bundle args = new Bundle();
		args.putInt("fragment_state", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
