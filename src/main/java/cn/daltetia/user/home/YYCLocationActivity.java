/*
 * Shows the current city and a grid of cities fetched from the server. onCreate finds the views
 * and wires the listeners, then initData fills the labels and posts the request. On success the
 * JSON reply is parsed and an adapter is built over the returned list; a failed request is only
 * logged. The back button, the city label and any grid cell each just call finish; the tapped
 * position is not read.
 */
package cn.daltetia.user.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCLocationAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CityDomain;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * 首页选择地址
 */
public class YYCLocationActivity extends Activity {

    /**
     * Tag passed to every LogHelper call in this class.
     */
    private static final String THIS_FILE = "YYCLocationActivity";

    private View mActionbarView;
    private LinearLayout mBackLayout;
    private TextView mTextView;
    private TextView mCityView;
    private GridView mGridView;
    private YYCLocationAdapter mAdapter;
    /**
     * Filled only when a reply has code 0; otherwise it stays null.
     */
    private List<CityDomain> mCityDomains;
    private LogHelper mLogHelper;
    private YYCUserApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yyc_home_location);
        mLogHelper = LogHelper.getInstance();
        mApplication = YYCUserApplication.getInstance();
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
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
     * The back button and title are looked up inside the included action-bar view, not at the top
     * level.
     */
    private void initView() {
        hideActionBar();
        mActionbarView = findViewById(R.id.home_location_actionbar);
        mBackLayout = (LinearLayout) mActionbarView
                .findViewById(R.id.actionbar_back);
        mTextView = (TextView) mActionbarView
                .findViewById(R.id.actionbar_textview);
        mCityView = (TextView) findViewById(R.id.home_location_city);
        mGridView = (GridView) findViewById(R.id.home_location_gridview);
        mBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        mCityView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Position and id are unused, so any cell simply closes the screen.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                finish();
            }
        });
    }

    private void initData() {
        // The label shows the application's current city, and the title comes from a string
        // resource; then the request is sent.
        mCityView.setText(mApplication.getmCity());
        mTextView.setText(R.string.yyc_home_city_select);
        getCityRequest();
    }

    /**
     * 获取城市列表请求
     */
    private void getCityRequest() {
        // Adds this app's headers to the shared client before posting to "dict/deptList".
        AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
        YYCUserClient.post("dict/deptList",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The body is decoded with the platform's default charset before parsing.
                        String resultString = new String(responseBody);
                        mLogHelper.loge(THIS_FILE, "resultString" + resultString);
                        hanldeResultString(resultString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Only logs the failure; the grid gets no adapter and stays empty.
                        mLogHelper.loge(THIS_FILE, "获取数据出错");
                    }
                });
    }

    /**
     * 解析返回的城市信息
     *
     * @param resultString
     */
    private void hanldeResultString(String resultString) {
        // The reply must be a JSON object with an integer "code" and a "message". When code is 0,
        // its "deptList" array is parsed into CityDomain entries. For example,
        // {"code":0,"deptList":[...]} fills the grid, while {"code":1,"message":"x"} shows a toast
        // reading "x".
        JSONObject json = (JSONObject) JSON.parse(resultString);
        // The cast to Integer requires "code" to be a JSON integer.
        int status = (Integer) json.get("code");
        String message = json.getString("message");
        if (status == 0) {
            mCityDomains = JSON.parseArray(json.getString("deptList"),
                    CityDomain.class);
            // Each successful reply builds a new adapter over the new list.
            mAdapter = new YYCLocationAdapter(mCityDomains);
            mGridView.setAdapter(mAdapter);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Hides the platform action bar; the layout supplies its own bar with a back button and title.
     */
    private void hideActionBar() {
        getActionBar().hide();
    }

}
