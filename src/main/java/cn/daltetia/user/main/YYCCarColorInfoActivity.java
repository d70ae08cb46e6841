/*
 * Shows a grid of twelve fixed color labels and, when one is tapped, stores that label as the car
 * color on the application-wide car info object and closes the screen. onCreate inflates the
 * layout, then initView finds the views and wires the back button and grid clicks, then initData
 * gives the adapter the same array the click handler reads, so a grid position is also an index
 * into mTextStrings. Two analytics agents are resumed and paused together with the activity.
 */
package cn.daltetia.user.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetia.user.adapter.YYCCarColorAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.utils.LogHelper;

import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class YYCCarColorInfoActivity extends Activity {

    private static final String THIS_FILE = "YYCCarColorSelectActivity";
    private View mactionBarView;
    private LinearLayout mBackLayout;
    private TextView mbarTextView;
    private GridView mGridView;
    private YYCUserApplication mApplication;
    private LogHelper mLogHelper;
    private YYCCarColorAdapter mAdapter;
    /**
     * The adapter shows this array and the click handler indexes it by grid position, so
     * reordering or adding entries changes both what is shown and what is stored.
     */
    private String[] mTextStrings = { "黑色", "白色", "红色", "蓝色", "深灰色", "银灰色",
            "棕色", "黄色", "绿色", "橙色", "金色", "其它颜色" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_car_color);
        mApplication = YYCUserApplication.getInstance();
        mLogHelper = LogHelper.getInstance();
        // initView must run first, because initData sets text on the title view and the adapter on
        // the grid that initView looks up.
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each agent's onResume here is paired with its onPause in onPause below, so both record
        // the same visible span.
        MobclickAgent.onResume(this);
        TCAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        TCAgent.onPause(this);
    }

    private void initView() {
        hideActionBar();
        mactionBarView = findViewById(R.id.car_color_actionbar);
        mBackLayout = (LinearLayout) mactionBarView
                .findViewById(R.id.actionbar_back);
        mbarTextView = (TextView) mactionBarView
                .findViewById(R.id.actionbar_textview);
        mGridView = (GridView) findViewById(R.id.car_color_gridview);
        gridClickListener();

        mBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void gridClickListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The label text itself is stored, not its index; position is valid only while the
                // adapter is fed exactly this array, e.g. tapping the third cell stores
                // mTextStrings[2].
                mApplication.getmCarInfoDomain().setCarColor(
                        mTextStrings[position]);
                finish();
            }
        });

    }

    private void initData() {
        mLogHelper.loge(THIS_FILE, "initData()");
        mbarTextView.setText(R.string.car_color_select);

        mAdapter = new YYCCarColorAdapter();
        // The adapter receives the same array the click handler reads, which keeps cell and label
        // aligned.
        mAdapter.setData(mTextStrings);
        mGridView.setAdapter(mAdapter);
    }

    private void hideActionBar() {
        // The layout brings its own bar view with back button and title, so the window's own
        // action bar is hidden.
        getActionBar().hide();
    }
}
