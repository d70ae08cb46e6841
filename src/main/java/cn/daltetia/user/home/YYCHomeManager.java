/*
 * Hosts the home screen: a CustomViewPager with four fragments, on which setPagingEnabled(false)
 * is called. Tabs change through bottom-bar clicks, page selection or a broadcast, and every path
 * ends in the same selection and bar-visibility steps. onCreate starts push, joins the
 * application's city listener and location client, registers the broadcast receiver and runs the
 * update checks, all before it builds views and data; onDestroy stops location and unregisters the
 * receiver. The INDENT tab is gated by a stored session, and a bar on that tab passes the
 * uncomplete or complete choice to a listener set from outside. A second back press within 2000 ms
 * clears the shared car draft and finishes.
 */
package cn.daltetia.user.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.discover.YYCDiscoverFragment;
import cn.daltetia.user.indent.YYCIndentFragmentPager;
import cn.daltetia.user.login.YYCLoginActivity;
import cn.daltetia.user.main.YYCMainFragment;
import cn.daltetia.user.own.YYCOwnFragment;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.widget.CustomViewPager;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class YYCHomeManager extends FragmentActivity implements
        View.OnClickListener, YYCUserApplication.SetCityListener {

    /**
     * Tag passed to every LogHelper call in this class.
     */
    private static final String THIS_FILE = "YYCHomeManager";

    private RelativeLayout mMainBarLayout;
    private RelativeLayout mLoactionLayout;
    private TextView mCityView;
    private CustomViewPager mViewPager;
    private LinearLayout mMainLayout;
    private LinearLayout mDiscoverLayout;
    private LinearLayout mIndentLayout;
    private LinearLayout mOwnLayout;
    private LogHelper mLogHelper;
    private List<Fragment> mTabPagerList;
    /**
     * Tab indices. They must match the order in which initData adds fragments to mTabPagerList,
     * because the adapter returns list entries by position.
     */
    private final static int MAIN = 0;
    private final static int DISCOVER = 1;
    private final static int INDENT = 2;
    private final static int OWN = 3;
    private TextView mTextView;
    /**
     * Time in milliseconds of the last back press that showed the quit toast. It starts at 0, so
     * the first press always falls outside the 2000 ms window.
     */
    private long mExitTime;

    private YYCUserApplication mApplication;
    private LocationClient mLocationClient;

    private LinearLayout mIndentLayoutBar;
    private TextView mIndentCompleteView;
    private TextView mIndentUnComView;
    /**
     * Set only through setIndentChangeStateListener; the two filter views on the indent bar call
     * it with 0 or 1.
     */
    private IndentStateChangeListener mIndentStateChangeListener;
    /**
     * Current filter on the indent bar: 0 for uncomplete, 1 for complete. The default 0 matches
     * initData preselecting the uncomplete view.
     */
    private int mCurIndent;

    /**
     * Online config value "version", read in onCreate and compared as an int with the installed
     * versionCode in initData.
     */
    private String mUmengVersion;

    /**
     * Shows the INDENT tab and its bar when "data.broadcast.action.setviewpager" arrives. It takes
     * the same steps as checkLogin's logged-in branch but does not read the session.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleSelected(false, false, true, false);
            mViewPager.setCurrentItem(INDENT);
            mMainBarLayout.setVisibility(View.GONE);
            mIndentLayoutBar.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yyc_home_manager);
        mLogHelper = LogHelper.getInstance();
        // The push SDK is initialized with the application context, not the activity.
        PushManager.getInstance().initialize(
                this.getApplicationContext());
        mApplication = YYCUserApplication.getInstance();
        // Lets the application call setCity later, so the city label follows changes made
        // elsewhere.
        mApplication.setCityListener(this);
        // Must be assigned before initData runs, because initLocation configures and starts this
        // client.
        mLocationClient = mApplication.mLocationClient;
        IntentFilter intentFilter = new IntentFilter(
                "data.broadcast.action.setviewpager");
        // Paired with unregisterReceiver in onDestroy; the receiver is registered for this
        // activity's whole lifetime.
        registerReceiver(broadcastReceiver, intentFilter);
        UmengUpdateAgent.update(this);
        MobclickAgent.updateOnlineConfig(this);
        // Read before initData, whose version comparison uses mUmengVersion.
        mUmengVersion = MobclickAgent.getConfigParams(this, "version");
        mLogHelper.loge(THIS_FILE, "mUmengVersion"+mUmengVersion);
        // initView must run first, because initData writes to mCityView, mViewPager and the indent
        // views that initView finds.
        initView();
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both analytics SDKs get matching resume and pause calls from onResume and onPause.
        MobclickAgent.onResume(this);
        TCAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        TCAgent.onPause(this);
    }

    /**
     * 友盟更新监听
     */
    private void umengUpdateListener() {
        // Only status values 5, 6 and 7 get a reaction. Status 5 shows a short toast; 6 and 7 both
        // show the update prompt and finish this activity; any other value is ignored.
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    case 5:
                        Toast.makeText(YYCUserApplication.getInstance(), "User chooses update.", Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        Toast.makeText(YYCUserApplication.getInstance(),R.string.umeng_update_prompt, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case 7:
                        Toast.makeText(YYCUserApplication.getInstance(), R.string.umeng_update_prompt, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }
        });
    }

    private void initView() {
        hideActionBar();
        mMainBarLayout = (RelativeLayout) findViewById(R.id.yyc_home_main);
        mLoactionLayout = (RelativeLayout) findViewById(R.id.yyc_home_main_location);
        mCityView = (TextView) findViewById(R.id.yyc_home_main_city);
        mViewPager = (CustomViewPager) findViewById(R.id.home_manager_pager);
        mMainLayout = (LinearLayout) findViewById(R.id.home_manager_main);
        mDiscoverLayout = (LinearLayout) findViewById(R.id.home_manager_discover);
        mIndentLayout = (LinearLayout) findViewById(R.id.home_manager_indent);
        mOwnLayout = (LinearLayout) findViewById(R.id.home_manager_own);
        mIndentLayoutBar = (LinearLayout) findViewById(R.id.yyc_home_indent_bar);
        mTextView = (TextView) findViewById(R.id.yyc_home_textview);
        mIndentCompleteView = (TextView) findViewById(R.id.home_indent_complete);
        mIndentUnComView = (TextView) findViewById(R.id.home_indent_uncomplete);
        // Every clickable view shares this activity's onClick, which dispatches on the view id.
        mLoactionLayout.setOnClickListener(this);
        mMainLayout.setOnClickListener(this);
        mDiscoverLayout.setOnClickListener(this);
        mIndentLayout.setOnClickListener(this);
        mOwnLayout.setOnClickListener(this);
        mIndentCompleteView.setOnClickListener(this);
        mIndentUnComView.setOnClickListener(this);
    }

    private void initData() {
        // The device info is only logged.
        String deviceInfo=CommonUtils.getDeviceInfo(this);
        mLogHelper.loge(THIS_FILE,"deviceInfo"+deviceInfo);
        // Shows the city the application already holds; later changes arrive through setCity.
        mCityView.setText(mApplication.getmCity());
        initLocation();
        // The order of these adds fixes the tab positions: indices 0 to 3 must equal MAIN,
        // DISCOVER, INDENT and OWN.
        mTabPagerList = new ArrayList<Fragment>();
        mTabPagerList.add(new YYCMainFragment());
        mTabPagerList.add(new YYCDiscoverFragment());
        mTabPagerList.add(new YYCIndentFragmentPager());
        mTabPagerList.add(new YYCOwnFragment());
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // Every page selection goes through handleItemClick, so the highlighted tab and the top
        // bars stay in step with the pager.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(MAIN);
        // A limit of 3 pages on each side of the current one covers all four pages from any
        // position, so no fragment is detached when its tab is left.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPagingEnabled(false);
        // Highlights MAIN to match setCurrentItem(MAIN), and preselects the uncomplete filter to
        // match mCurIndent's default of 0.
        handleSelected(true, false, false, false);
        mIndentUnComView.setSelected(true);
        // A null or empty value skips the check. For example, with an online "12" and an installed
        // versionCode of 10, 10 < 12 registers the dialog listener; with an installed 12, nothing
        // happens.
        if (!TextUtils.isEmpty(mUmengVersion)) {
            int umengVersion = Integer.parseInt(mUmengVersion);
            if (getVersionCode() < umengVersion) {
                umengUpdateListener();
            }
        }
    }

    private int getVersionCode() {
        // Stays 0 when the package lookup fails, so any positive online version then counts as
        // newer.
        int versionCode = 0;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 隐藏ActionBar
     */
    private void hideActionBar() {
        getActionBar().hide();
    }

    /**
     * Each branch sets the tab highlight, the current page and which top bar shows. MAIN shows the
     * main bar with its title and the location area. DISCOVER keeps the main bar but makes the
     * location area INVISIBLE, so it still takes space. INDENT is handed to checkLogin. Any other
     * value is treated as OWN, which hides both bars.
     */
    private void handleItemClick(int position) {
        mLogHelper.loge(THIS_FILE, "position" + position);
        if (position == MAIN) {
            handleSelected(true, false, false, false);
            mViewPager.setCurrentItem(MAIN);
            mMainBarLayout.setVisibility(View.VISIBLE);
            mIndentLayoutBar.setVisibility(View.GONE);
            mTextView.setText(R.string.yyc_yyc);
            mLoactionLayout.setVisibility(View.VISIBLE);
        } else if (position == DISCOVER) {
            handleSelected(false, true, false, false);
            mMainBarLayout.setVisibility(View.VISIBLE);
            mIndentLayoutBar.setVisibility(View.GONE);
            mViewPager.setCurrentItem(DISCOVER);
            mTextView.setText(R.string.yyc_home_discover);
            mLoactionLayout.setVisibility(View.INVISIBLE);
        } else if (position == INDENT) {
            checkLogin();
        } else {
            mMainBarLayout.setVisibility(View.GONE);
            mIndentLayoutBar.setVisibility(View.GONE);
            handleSelected(false, false, false, true);
            mViewPager.setCurrentItem(OWN);
        }
    }

    /**
     * 判断是否登陆
     */
    private void checkLogin() {
        // With a null or empty session, it opens the login screen with login_type 1 and leaves the
        // current page, highlight and bars unchanged. Otherwise it shows INDENT and puts the
        // indent bar in place of the main bar.
        String session = PrefHelper.getUserSession(this);
        if (TextUtils.isEmpty(session)) {
            Intent loginIntent = new Intent(this, YYCLoginActivity.class);
            loginIntent.putExtra("login_type", 1);
            startActivity(loginIntent);
        } else {
            handleSelected(false, false, true, false);
            mViewPager.setCurrentItem(INDENT);
            mMainBarLayout.setVisibility(View.GONE);
            mIndentLayoutBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the selected state of the four bottom tab layouts; every call in this class passes
     * exactly one true.
     */
    private void handleSelected(boolean isMain, boolean isDiscover,
                                boolean isIndent, boolean isOwn) {
        mMainLayout.setSelected(isMain);
        mDiscoverLayout.setSelected(isDiscover);
        mIndentLayout.setSelected(isIndent);
        mOwnLayout.setSelected(isOwn);
    }

    /**
     * Opens the city picker, which returns here only by finishing.
     */
    private void locationIntent() {
        Intent mIntent = new Intent(this, YYCLocationActivity.class);
        startActivity(mIntent);
    }

    /**
     * 首页Viewpager适配器
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Serves the fragments that initData puts in mTabPagerList, so the list must exist before
         * the adapter is set; getCount is 4.
         */
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTabPagerList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mTabPagerList.get(position);
        }

    }

    /**
     * Must be called before either filter view is clicked, because onClick calls the listener
     * without a null check.
     */
    public void setIndentChangeStateListener(
            IndentStateChangeListener indentChangeListener) {
        mIndentStateChangeListener = indentChangeListener;
    }

    /**
     * Receives 0 for uncomplete and 1 for complete from onClick.
     */
    public interface IndentStateChangeListener {
        public void changeState(int type);
    }

    public int getmCurIndent() {
        return mCurIndent;
    }

    public void setmCurIndent(int mCurIndent) {
        this.mCurIndent = mCurIndent;
    }

    /**
     * Sets the selected state of the two filter views; onClick passes exactly one true.
     */
    public void changeIndentStateBg(boolean isUnComplete, boolean isComplete) {
        mIndentUnComView.setSelected(isUnComplete);
        mIndentCompleteView.setSelected(isComplete);
    }

    /**
     * 首页ViewPager监听器
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swipes and bottom-bar clicks both end in the same handleItemClick logic.
            handleItemClick(position);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.yyc_home_main_location:
                locationIntent();
                break;
            case R.id.home_indent_uncomplete:
                // The listener is told first, then mCurIndent and the highlight are updated to
                // match.
                mIndentStateChangeListener.changeState(0);
                mCurIndent = 0;
                changeIndentStateBg(true, false);
                break;
            case R.id.home_indent_complete:
                mIndentStateChangeListener.changeState(1);
                mCurIndent = 1;
                changeIndentStateBg(false, true);
                break;
            case R.id.home_manager_main:
                handleItemClick(MAIN);
                break;
            case R.id.home_manager_discover:
                handleItemClick(DISCOVER);
                break;
            case R.id.home_manager_indent:
                handleItemClick(INDENT);
                break;
            case R.id.home_manager_own:
                handleItemClick(OWN);
                break;
            default:
                break;
        }

    }

    @Override
    public void setCity() {
        mCityView.setText(mApplication.getmCity());
    }

    /**
     * 定位服务
     */
    private void initLocation() {
        // Requests addresses, high-accuracy mode and bd09ll coordinates, with a scan span of 5 *
        // 1000 = 5000 ms. The client keeps reporting at that interval until onDestroy stops it.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(5 * 1000);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: the first press at t=10000 with mExitTime 0 gives a difference over 2000,
            // so it shows the toast and stores 10000. A second press at 11500 gives 1500, which is
            // not over 2000, so it exits. A gap of exactly 2000 also exits.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, R.string.two_quit, Toast.LENGTH_SHORT)
                        .show();
                mExitTime = System.currentTimeMillis();
            } else {
                // Clears the application's shared car draft before finishing, so it no longer
                // holds this session's choices.
                mApplication.getmCarInfoDomain().resetData();
                finish();
            }
            // The back key is always consumed here; other keys go to the superclass.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client started in initLocation and removes the receiver registered in
        // onCreate.
        mLocationClient.stop();
        unregisterReceiver(broadcastReceiver);
    }

}
