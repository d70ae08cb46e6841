/*
 * Shows the red-packet screen: the balance from the shared consumer object, above two tabs backed
 * by a ViewPager. Tab clicks and page swipes both go through tab1Selected or tab2Selected. Those
 * methods set the selected tab, toggle the divider lines and move the pager, so the header and the
 * page stay in step. Analytics sessions are reported on resume and pause.
 */
package cn.daltetia.user.own;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetia.user.adapter.YYCOwnHBFragmentAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.ConsumerDomain;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.widget.CustomViewPager;

import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的红包
 */
public class YYCOwnHBActivity extends FragmentActivity implements View.OnClickListener {


	private static final String THIS_FILE = "YYCOwnHBActivity";
	private LinearLayout mBackLayout, mTabInLayout, mTabOutLayout;
	private TextView mTextView, mHbTextView;
	private View mActionBarView, mLeftVViwe, mLeftHView, mRightVView, mRightHView;
	private CustomViewPager mViewPager;
	private YYCOwnHBFragmentAdapter mAdapter;
	private YYCUserApplication mApplication;
	private LogHelper mLogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.own_hongbao_manager);
		mApplication = YYCUserApplication.getInstance();
		mLogHelper = LogHelper.getInstance();
		initView();
		initData();
	}

	/**
	 * Each resume and pause is reported to both analytics agents, so their session timing matches
	 * the time the activity is visible.
	 */
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    TCAgent.onResume(this);
	}
	
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    TCAgent.onPause(this);
	}
	
	private void initView() {
		getActionBar().hide();
		mActionBarView = findViewById(R.id.own_hb_actionbar);
		mLeftVViwe = findViewById(R.id.own_hb_left_vline);
		mLeftHView = findViewById(R.id.own_hb_left_hline);
		mRightVView = findViewById(R.id.own_hb_right_vline );
		mRightHView = findViewById(R.id.own_hb_right_hline);
		mBackLayout = (LinearLayout) mActionBarView.findViewById(R.id.actionbar_back);
		mTabInLayout = (LinearLayout) findViewById(R.id.own_hb_in_tab);
		mTabOutLayout = (LinearLayout) findViewById(R.id.own_hb_out_tab);
		mTextView = (TextView) mActionBarView.findViewById(R.id.actionbar_textview);
		mHbTextView = (TextView) findViewById(R.id.own_hb_all);
		mViewPager = (CustomViewPager) findViewById(R.id.own_hb_pager);
		mBackLayout.setOnClickListener(this);
		mTabInLayout.setOnClickListener(this);
		mTabOutLayout.setOnClickListener(this);
	}

	private void initData() {
		mTextView.setText(R.string.own_hongbao);
		setScoreValue();
		// Selects the first tab before the adapter and page listener are set, so this first
		// selection does not go through the listener.
		tab1Selected();
		mAdapter = new YYCOwnHBFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Keeps up to two pages on each side of the current one alive, so switching between the
		// tabs does not rebuild them.
		mViewPager.setOffscreenPageLimit(2);
	}
	
	/**
	 * Shows only the part of the score's string form before the first '.', so a score of 12.5
	 * displays as "12"; the string must contain a dot. Without a consumer the balance shows "0".
	 */
	public void setScoreValue() {
		ConsumerDomain consumerDomain = mApplication.getmConsumerDomain();
		if (consumerDomain != null) {
			String score = consumerDomain.getScore() + "";
			mLogHelper.logd(THIS_FILE, score);
			score = score.substring(0, score.indexOf("."));
			mHbTextView.setText(score);
		} else {
			mLogHelper.loge(THIS_FILE, "consumerDomain == null");
			mHbTextView.setText("0");
		}
	}
	
	/**
	 * The first tab hides the left divider lines and shows the right ones, and tab2Selected does
	 * the reverse. Both end with setCurrentItem, which can fire onPageSelected and call back into
	 * the same method with the same position.
	 */
	private void tab1Selected() {
		mTabInLayout.setSelected(true);
		mTabOutLayout.setSelected(false);
		mLeftVViwe.setVisibility(View.INVISIBLE);
		mLeftHView.setVisibility(View.INVISIBLE);
		mRightHView.setVisibility(View.VISIBLE);
		mRightVView.setVisibility(View.VISIBLE);
		mViewPager.setCurrentItem(0);
	}

	private void tab2Selected() {
		mTabInLayout.setSelected(false);
		mTabOutLayout.setSelected(true);
		mLeftVViwe.setVisibility(View.VISIBLE);
		mLeftHView.setVisibility(View.VISIBLE);
		mRightHView.setVisibility(View.INVISIBLE);
		mRightVView.setVisibility(View.INVISIBLE);
		mViewPager.setCurrentItem(1);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.own_hb_in_tab:
			tab1Selected();
			break;
		case R.id.own_hb_out_tab:
			tab2Selected();
			break;
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				tab1Selected();
			} else if (position == 1) {
				tab2Selected();
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
	}
}
