/*
 * Builds the home screen: an ad carousel that pages without end over a row of dots, an image that
 * sweeps back and forth across the screen, and shortcuts that start an order, open a web page or
 * offer a phone call. onCreateView inflates the layout, wires listeners, starts the sweep once the
 * image is measured and posts the ad request. A successful reply builds the dots and the adapter
 * and schedules a LoopTask that every 5 seconds posts to mhandler, which moves the pager on the
 * main thread. onPageSelected maps page numbers back onto dots, and onAnimationEnd alternates the
 * two sweep animations. The Timer lives as long as the fragment, while each view gets its own
 * LoopTask, cancelled in onDestroyView.
 */
package cn.daltetia.user.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCAdAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.AdDomain;
import cn.daltetia.user.login.YYCLoginActivity;
import cn.daltetia.user.own.YYCOwnGuideActivity;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garlero.xchell.user.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class YYCMainFragment extends Fragment implements View.OnClickListener,
        Animation.AnimationListener, YYCAdAdapter.PageOnItemClickListener,
        ViewPager.OnPageChangeListener {

    private static final String THIS_FILE = "YYCMainFragment";
    private ViewPager mViewPager;
    private LinearLayout mPFocusLayout;
    /**
     * One dot per ad, in ad order; rebuilt whenever ads load and indexed by onPageSelected.
     */
    private ImageView[] mImageViews;
    private YYCAdAdapter mAdAdapter;
    /**
     * Both sweep animations are built in initAnimation only after the image has been laid out, so
     * they stay null until that posted task runs.
     */
    private TranslateAnimation mAnimationLeft;
    private TranslateAnimation mAnimationRight;
    private ImageView mSanlunRightView;
    private ImageView mSanlunLeftView;
    private List<AdDomain> mAdDomains;
    private LogHelper mLogHelper;
    private LinearLayout mWeatherLayout;
    private LinearLayout mDocumentLayout;
    private LinearLayout mTaskLayout;
    private LinearLayout mPhoneLayout;
    private ImageView mXiaDanView;
    /**
     * Created once in onCreate; only its scheduled LoopTask is replaced when ads reload or the
     * view is destroyed.
     */
    private Timer mTimer;
    private LoopTask mLoopTask;
    private YYCUserApplication mApplication;
    /**
     * Page number the handler last moved to; it grows by one each tick and is never wrapped.
     */
    private int index = 0;
    /**
     * The Handler takes the looper of the thread that builds the fragment, the main thread, so
     * handleMessage may touch the pager even though LoopTask runs on the timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The next index is computed here from the current page, so after a manual swipe the
            // rotation continues from there.
            index = mViewPager.getCurrentItem();
            index++;
            // Each tick moves one page forward, e.g. from page 100 to 101; with 5 ads
            // onPageSelected shows that as dot 101 % 5 = 1.
            mViewPager.setCurrentItem(index);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogHelper = LogHelper.getInstance();
        mApplication = YYCUserApplication.getInstance();
        mTimer = new Timer();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(YYCUserApplication
                .getInstance());
        View view = mInflater.inflate(R.layout.yyc_mian, null);
        // initView must come first, because initAnimation and the ad reply both use the views it
        // finds.
        initView(view);
        initAnimation();
        // The request is sent for every new view, so a recreated view loads the ads again and
        // starts its own rotation.
        sendAdRequest();
        return view;
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.main_ad_pager);
        mPFocusLayout = (LinearLayout) view
                .findViewById(R.id.main_ad_focus_layout);
        mWeatherLayout = (LinearLayout) view.findViewById(R.id.main_weather);
        mDocumentLayout = (LinearLayout) view.findViewById(R.id.main_document);
        mTaskLayout = (LinearLayout) view.findViewById(R.id.main_task);
        mPhoneLayout = (LinearLayout) view.findViewById(R.id.main_phone);
        mSanlunRightView = (ImageView) view.findViewById(R.id.main_sanlun_right);
        mSanlunLeftView = (ImageView) view.findViewById(R.id.main_sanlun_left);
        mXiaDanView = (ImageView) view.findViewById(R.id.main_xiadan);

        // The fragment itself handles page changes, clicks, animation ends and ad taps, so onClick
        // tells sources apart by view id.
        mViewPager.setOnPageChangeListener(this);
        mWeatherLayout.setOnClickListener(this);
        mDocumentLayout.setOnClickListener(this);
        mTaskLayout.setOnClickListener(this);
        mTaskLayout.setOnClickListener(this);
        mXiaDanView.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
    }

    private int getScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private void sendAdRequest() {
        // Headers are set on the shared client right before the post, using the application
        // context.
        AddRequestHeader.addHeader(YYCUserClient.getClient(),
                mApplication, true);
        YYCUserClient.post("marketing/consumerAdList",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String resultString = new String(responseBody);
                        mLogHelper.loge(THIS_FILE, "resultString" + resultString);
                        hanldeAdResultString(resultString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        // A failed request only logs; the carousel stays empty and no LoopTask is
                        // scheduled.
                        mLogHelper.loge(THIS_FILE, "获取数据出错");
                    }
                });
    }

    private void hanldeAdResultString(String resultString) {
        JSONObject json = (JSONObject) JSON.parse(resultString);
        // The reply must carry an integer "code"; any non-zero code leaves the current ads, dots
        // and rotation as they were.
        int status = (Integer) json.get("code");
        if (status == 0) {
            mAdDomains = JSON.parseArray(json.getString("adList"),
                    AdDomain.class);
            setAdDataToView();
        }

    }

    private void setAdDataToView() {
        // Old dots are removed first, so loading ads again does not add a second row.
        mPFocusLayout.removeAllViews();
        mImageViews = new ImageView[mAdDomains.size()];
        for (int i = 0; i < mAdDomains.size(); i++) {
            ImageView iv = new ImageView(YYCUserApplication.getInstance());
            // These 20 by 20 params are replaced further down by wrap-content params with side
            // margins, so only the later ones take effect.
            iv.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            mImageViews[i] = iv;
            // The first dot is marked active because the start page maps to ad 0, e.g. 5 ads start
            // at page 100 and 100 % 5 = 0.
            if (i == 0) {
                mImageViews[i]
                        .setBackgroundResource(R.drawable.ic_ad_focusset);
            } else {
                mImageViews[i].setBackgroundResource(R.drawable.ic_ad_focusno);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin scales with screen width using integer division, e.g. a 1080 px wide
            // screen gives 1080 / 70 = 15 px on each side.
            int dotMargin = getScreenWidth() / 70;
            params.setMargins(dotMargin, 0, dotMargin, 0);
            iv.setLayoutParams(params);
            mPFocusLayout.addView(mImageViews[i]);
        }
        mAdAdapter = new YYCAdAdapter(YYCUserApplication.getInstance(),
                mAdDomains, mViewPager);
        mAdAdapter.setPageOnItemClickListener(this);
        mViewPager.setAdapter(mAdAdapter);
        // start in the middle so the pager can be scrolled both ways
        mViewPager.setCurrentItem(mAdDomains.size() * 20);
        mViewPager.setPageMargin(0);
        // Cancelling any earlier task first keeps a single rotation running when ads load again.
        if (mLoopTask != null) {
            mLoopTask.cancel();
        }
        mLoopTask = new LoopTask();
        // With delay 0 the first tick runs at once, so the pager moves one page past the start
        // page right away, then once every 5000 ms.
        mTimer.schedule(mLoopTask, 0, 5000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rotation belongs to this view's pager; a new view loads the ads and starts its own.
        if (mLoopTask != null) {
            mLoopTask.cancel();
        }
    }

    private void initAnimation() {
        // post defers the code until after layout, when getWidth returns the measured width; read
        // any earlier it would be 0.
        mSanlunLeftView.post(new Runnable() {

            @Override
            public void run() {
                int sanLunWidth = mSanlunLeftView.getWidth();
                mLogHelper.loge(THIS_FILE, "sanLunWidth" + sanLunWidth);
                // The travel distance is screen width minus image width, so the image stops flush
                // at the far edge; e.g. a 1080 px screen and a 200 px image give 880 px to the
                // right, and the left animation moves the same 880 px back.
                mAnimationRight = new TranslateAnimation(0, getScreenWidth()
                        - sanLunWidth, 0, 0);
                mAnimationRight.setDuration(5000);
                mAnimationLeft = new TranslateAnimation(0, -(getScreenWidth()
                        - sanLunWidth), 0, 0);
                mAnimationLeft.setDuration(5000);
                mAnimationRight.setAnimationListener(YYCMainFragment.this);
                mAnimationLeft.setAnimationListener(YYCMainFragment.this);
                // The right-moving view starts visible; from then on onAnimationEnd swaps the view
                // and direction after every 5000 ms leg.
                mSanlunRightView.setVisibility(View.VISIBLE);
                mSanlunRightView.startAnimation(mAnimationRight);
            }
        });

    }

    /**
     * The wash type is stored before the session check, so it is already recorded when the user
     * has to log in first.
     */
    private void fillInfoIntent(int type) {
        String session = PrefHelper.getUserSession(YYCUserApplication
                .getInstance());
        mApplication.getmCarInfoDomain().setWashType(type);
        // An empty or missing saved session counts as logged out and opens the login screen with
        // login_type 0.
        if (TextUtils.isEmpty(session)) {
            Intent loginIntent = new Intent(YYCUserApplication.getInstance(),
                    YYCLoginActivity.class);
            loginIntent.putExtra("login_type", 0);
            startActivity(loginIntent);
        } else {
            Intent fillIntent = new Intent(YYCUserApplication.getInstance(),
                    YYCFillInfoActivity.class);
            // A time of type 2 is cleared before the fill-info screen opens, so that screen starts
            // with an empty time for that type.
            if (mApplication.getmCarInfoDomain().getTimeType() == 2) {
                mApplication.getmCarInfoDomain().setTime("");
            }
            getActivity().startActivity(fillIntent);
        }
    }

    private void webviewIntent(String url, String name) {
        // The page screen opens only while a network is available; otherwise a short toast is
        // shown and nothing starts.
        if (CommonUtils.isNetworkConnection()) {
            Intent webIntent = new Intent(YYCUserApplication.getInstance(),
                    YYCOwnGuideActivity.class);
            webIntent.putExtra("web_name", url);
            webIntent.putExtra("web_url", name);
            getActivity().startActivity(webIntent);
        } else {
            Toast.makeText(YYCUserApplication.getInstance(),
                    R.string.network_not_user, Toast.LENGTH_SHORT).show();
        }
    }

    private void makeCallDialog() {
        // A dialog window needs an activity context, so getActivity() is used here instead of the
        // application context.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.main_phone_small));
        builder.setPositiveButton(getString(R.string.makecall),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        makeCall();

                    }
                });
        builder.setNegativeButton(getString(R.string.cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.show();
    }

    private void makeCall() {
        // ACTION_CALL dials at once without showing the dialer and needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(android.content.Intent.ACTION_CALL,
                Uri.parse("tel:" + "4000000000"));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Both order entries share fillInfoIntent: the weather shortcut passes wash type 1 and the
        // order button type 0; ids not listed do nothing.
        switch (view.getId()) {
        case R.id.main_weather:
            fillInfoIntent(1);
            break;
        case R.id.main_document:
            webviewIntent("http://community.example/main",
                    mApplication.getString(
                            R.string.main_document));
            break;
        case R.id.main_task:
            webviewIntent("http://app.example/apphtml/shuoming.html",
                    mApplication.getString(
                            R.string.own_my_guide));
            break;
        case R.id.main_phone:
            makeCallDialog();
            break;
        case R.id.main_xiadan:
            fillInfoIntent(0);
            break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only these two animations get this listener, so any end that is not mAnimationRight is
        // the left one.
        if (animation.equals(mAnimationRight)) {
            // The finished view is cleared and hidden before the other one starts, so only one
            // image shows at a time.
            mSanlunRightView.clearAnimation();
            mSanlunRightView.setVisibility(View.INVISIBLE);
            mSanlunLeftView.setVisibility(View.VISIBLE);
            mSanlunLeftView.startAnimation(mAnimationLeft);
        } else {
            mSanlunLeftView.clearAnimation();
            mSanlunLeftView.setVisibility(View.INVISIBLE);
            mSanlunRightView.setVisibility(View.VISIBLE);
            mSanlunRightView.startAnimation(mAnimationRight);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onItemClick(String url, String name) {
        webviewIntent(url, name);

    }

    /**
     * Runs on the Timer thread, so it only sends an empty message; the page change itself happens
     * in mhandler on the main thread.
     */
    private class LoopTask extends TimerTask {

        @Override
        public void run() {
            android.os.Message message = new android.os.Message();
            mhandler.sendMessage(message);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Skipping an empty list avoids division by zero in the modulo. dotIndex maps the
        // ever-growing page number back onto a dot, e.g. page 103 with 5 ads lights dot 3.
        if (mAdDomains.size() != 0) {
            int dotIndex = position % mAdDomains.size();
            // On every pass the active dot is set again and each other dot is reset, so exactly
            // one dot stays highlighted.
            for (int i = 0; i < mAdDomains.size(); i++) {
                mImageViews[dotIndex]
                        .setBackgroundResource(R.drawable.ic_ad_focusset);
                if (dotIndex != i) {
                    mImageViews[i].setBackgroundResource(R.drawable.ic_ad_focusno);
                }
            }
        }

    }

}
