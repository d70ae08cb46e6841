/*
 * Supplies a pager with two pages, each a new YYCIndentFragment given its page index, 0 or 1,
 * under the "fragment_state" argument; the state pager keeps arguments when it saves and recreates
 * fragments.
 */
package cn.daltetia.user.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.daltetia.user.indent.YYCIndentFragment;

public class YYCIndentFragmentAdapter extends FragmentStatePagerAdapter {

	public YYCIndentFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = new YYCIndentFragment();
		Bundle args = new Bundle();
		args.putInt("fragment_state", i);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
