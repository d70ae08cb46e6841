/*
 * Shows one page of the first-run guide; the "fragment_state" argument tells it which of four
 * pages it is. The index picks the background image and which of four indicator dots is selected.
 * Only the last page shows the layout whose click opens YYCHomeManager, records through PrefHelper
 * that the guide was entered, and finishes the host activity.
 */
package cn.daltetia.user.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.home.YYCHomeManager;
import cn.daltetia.user.utils.PrefHelper;

import com.garlero.xchell.user.R;

/**
 * 封装的导航页
 */
public class YYCGuideFragment extends Fragment {

	private int mCurIndex;
	private ImageView mGuide1View;

	private ImageView mGuide2View;

	private ImageView mGuide3View;

	private ImageView mGuide4View;

	private RelativeLayout mTYLayout;

	private RelativeLayout mBgLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle; without the key, the index
		// defaults to 0, the first page.
		mCurIndex = getArguments().getInt("fragment_state", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated from the application context with a null parent, so the root view gets no
		// layout parameters from container.
		View view = LayoutInflater.from(YYCUserApplication.getInstance()).inflate(R.layout.yyc_gudie_fragment, null);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		mBgLayout = (RelativeLayout) view.findViewById(R.id.guide_layout_bg);
		mTYLayout = (RelativeLayout) view
				.findViewById(R.id.guide_tiyan_layout);
		mGuide1View = (ImageView) view.findViewById(R.id.guide_focus1);
		mGuide2View = (ImageView) view.findViewById(R.id.guide_focus2);
		mGuide3View = (ImageView) view.findViewById(R.id.guide_focus3);
		mGuide4View = (ImageView) view.findViewById(R.id.guide_focus4);

		// The listener is set on every page, but it can only be clicked on the last page, because
		// setFocusBg hides the layout everywhere else.
		mTYLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent homeIntent = new Intent(
						YYCUserApplication.getInstance(), YYCHomeManager.class);
				startActivity(homeIntent);
				// Recorded before the host activity is finished, so the flag is stored even though
				// this screen then closes.
				PrefHelper.setFirstInto(YYCUserApplication.getInstance());
				getActivity().finish();
			}
		});
	}

	private void initData() {
		// Any index other than 0, 1 or 2 falls through to the last page; for example, 3 and 7 both
		// show ic_guide4 and the enter layout.
		if (mCurIndex == 0) {
			mBgLayout.setBackgroundResource(R.drawable.ic_guide1);
			setFocusBg(true, false, false, false);
		} else if (mCurIndex == 1) {
			mBgLayout.setBackgroundResource(R.drawable.ic_guide2);

			setFocusBg(false, true, false, false);
		} else if (mCurIndex == 2) {
			mBgLayout.setBackgroundResource(R.drawable.ic_guide3);
			setFocusBg(false, false, true, false);
		} else {
			mBgLayout.setBackgroundResource(R.drawable.ic_guide4);

			setFocusBg(false, false, false, true);
		}

	}

	/**
	 * 设置底部状态颜色及布局
	 * 
	 * @param isFirst
	 * @param isSecond
	 * @param isThird
	 * @param isFour
	 */
	private void setFocusBg(boolean isFirst, boolean isSecond, boolean isThird,
			boolean isFour) {
		mGuide1View.setSelected(isFirst);
		mGuide2View.setSelected(isSecond);
		mGuide3View.setSelected(isThird);
		mGuide4View.setSelected(isFour);
		// Only the last-page flag decides visibility; GONE rather than INVISIBLE means the layout
		// takes no space on the other pages.
		if (isFour) {
			mTYLayout.setVisibility(View.VISIBLE);
		} else {
			mTYLayout.setVisibility(View.GONE);
		}
	}

}
