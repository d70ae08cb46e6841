/*
 * A ListView that measures all of its rows and takes their full height, so it can sit inside a
 * scrolling parent that does the scrolling.
 */
package cn.daltetia.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView，放在ScrollView等可滚动的页面中使用
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes the list measure every row, so it takes the height
		// of all its rows and never scrolls by itself.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The parent's width spec is passed on unchanged; only the height rule is replaced.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
