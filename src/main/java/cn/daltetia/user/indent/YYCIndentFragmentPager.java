/*
 * Shows the home screen's order tab as a two-page ViewPager of nested fragments and keeps it in
 * step with the host activity's unfinished and finished bar. Swipes update the bar and the
 * activity's current index through onPageSelected; bar taps arrive through changeState and move
 * the pager, which fires onPageSelected again. The host activity must implement YYCHomeManager,
 * and changeState works only after onCreateView has created the pager.
 */
package cn.daltetia.user.indent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.daltetia.user.adapter.YYCIndentFragmentAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.home.YYCHomeManager;

import com.garlero.xchell.user.R;

/**
 * @description 首页“订单”标签：“待处理”和“历史”两页订单，与首页顶部的未完成/已完成切换同步
 */
public class YYCIndentFragmentPager extends Fragment implements
		YYCHomeManager.IndentStateChangeListener {
	// ui element
	private ViewPager mViewPager;
	// the activity that holds the 未完成/已完成 bar
	private YYCHomeManager mHomeManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container, because the fragment manager adds the
		// returned view itself.
		View view = LayoutInflater.from(YYCUserApplication.getInstance())
				.inflate(R.layout.indent_manager, null);
		// Throws ClassCastException if the fragment is hosted by any activity other than a
		// YYCHomeManager.
		mHomeManager = (YYCHomeManager) getActivity();
		mViewPager = (ViewPager) view.findViewById(R.id.home_indent_pager);
		// The two lists are nested fragments, so they belong to this fragment's own manager.
		mViewPager.setAdapter(new YYCIndentFragmentAdapter(
				getChildFragmentManager()));
		// A rebuilt view starts on the page the bar shows.
		mViewPager.setCurrentItem(mHomeManager.getmCurIndent());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A swipe moves the bar highlight; a bar tap lands here too and sets the same
				// state again.
				mHomeManager.changeIndentStateBg(position == 0, position == 1);
				// Stored so that a recreated view can restore this page through getmCurIndent.
				mHomeManager.setmCurIndent(position);
			}
		});
		// The bar's tap handlers call the listener without a null check, so it is set as soon as
		// the pager exists.
		mHomeManager.setIndentChangeStateListener(this);
		return view;
	}

	/**
	 * 首页顶部切换未完成(0)/已完成(1)
	 */
	@Override
	public void changeState(int type) {
		// Moving to a different page triggers onPageSelected, which updates the bar and the stored
		// index; calling it with the page already shown does nothing.
		mViewPager.setCurrentItem(type);
	}
}
