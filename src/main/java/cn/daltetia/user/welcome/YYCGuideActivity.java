/*
 * Shows the first-run guide: it hides the action bar and fills a ViewPager with pages from
 * YYCGuideAdapter, and each page decides for itself what to show.
 */
package cn.daltetia.user.welcome;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import cn.daltetia.user.adapter.YYCGuideAdapter;

import com.garlero.xchell.user.R;

/**
 * 欢迎页面引导页
 */
public class YYCGuideActivity extends FragmentActivity {
	private ViewPager mViewPager;
	private YYCGuideAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyc_guide);
		hideActionBar();
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.yyc_guide_pager); // 图片展示控件
		mAdapter = new YYCGuideAdapter(getSupportFragmentManager());
		// Page 0 is where the pager starts once the adapter is attached two lines below.
		mViewPager.setCurrentItem(0);
		// Keeps up to three pages on each side of the current one alive, so nearby pages are not
		// rebuilt while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mAdapter);
	}
	/**
	 * 隐藏actionBar
	 */
	private void hideActionBar() {
		// getActionBar returns null when the theme has no action bar, so this needs a theme that
		// provides one.
		getActionBar().hide();
	}

}
