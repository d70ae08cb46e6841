/*
 * A ViewPager whose swipe gestures can be switched off by one flag. Both touch handlers check the
 * flag and, when it is off, return false without calling ViewPager, so the pager never starts a
 * drag. Page changes made from code still work.
 */
package cn.daltetia.user.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的ViewPager，默认可以滑动
 */
public class CustomViewPager extends ViewPager {

	/** 是否可以滑动 */
	private boolean mPagingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否可以滑动。false只禁止手势，setCurrentItem仍然可以切换页面
	 * 
	 * @param enabled
	 */
	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPagingEnabled) {
			return super.onTouchEvent(event);
		}
		// False tells the framework this view did not consume the touch, so the event goes back up
		// to the parent.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When paging is disabled the touches go to the pages' own views.
		if (mPagingEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}
}
