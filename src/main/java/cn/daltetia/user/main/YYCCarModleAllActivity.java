/*
 * Lists the models of one car brand and records the chosen brand and model on the application-wide
 * car info object. onCreate reads the brand from the "car_modle" extra and builds the image
 * options, initView wires the back button and list, and initData shows the brand name and picture,
 * then posts the brand id to "dict/carCategory" when a network is available. A successful reply
 * fills mCategoryDomains and a new adapter from the same list, so list positions index that field.
 * Back, by key or bar button, starts the brand screen again before this one closes, while choosing
 * a model only closes.
 */
package cn.daltetia.user.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.adapter.YYCCarAllAdapter;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.domain.CarCategoryDomain;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.CommonUtils;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;

public class YYCCarModleAllActivity extends Activity {

    private static final String THIS_FILE = "YYCCarModleAllActivity";
    private ListView mListView;
    private View mActionBarView;
    private LinearLayout mBackLayout;
    private TextView mTextView;
    private ImageView mPicView;
    private TextView mModleView;
    private LogHelper mLogHelper;
    private YYCCarAllAdapter mAdapter;
    /**
     * Set only in a successful reply, together with the adapter; the list has no rows before that,
     * so item clicks always find it filled.
     */
    private List<CarCategoryDomain> mCategoryDomains;
    /**
     * Brand chosen on the previous screen; the title, picture, request id and stored brand name
     * all read it, so the launching intent must carry it.
     */
    private CarCategoryDomain mCategoryDomain;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private YYCUserApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_car_modle_all);
        mLogHelper = LogHelper.getInstance();
        mApplication = YYCUserApplication.getInstance();
        // The extra must be a serialized CarCategoryDomain, or the cast fails.
        mCategoryDomain = (CarCategoryDomain) getIntent()
                .getSerializableExtra("car_modle");
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, scaled exactly to the view, decoded as RGB_565
        // (2 bytes per pixel, no alpha) and faded in over 300 ms.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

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

    private void initView() {
        getActionBar().hide();
        mListView = (ListView) findViewById(R.id.car_modle_all_listview);
        mActionBarView = findViewById(R.id.car_modle_all_actionbar);
        mBackLayout = (LinearLayout) mActionBarView
                .findViewById(R.id.actionbar_back);
        mTextView = (TextView) mActionBarView
                .findViewById(R.id.actionbar_textview);
        mModleView = (TextView) findViewById(R.id.car_modle_all_textview);
        mPicView = (ImageView) findViewById(R.id.car_modle_all_imageview);

        mBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same path as the hardware back key, so both lead to the brand screen.
                back();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                CarCategoryDomain carCategoryDomain = mCategoryDomains
                        .get(position);
                // Brand and model are joined by one space, e.g. "X" and "Y" give "X Y". The id
                // stored is the model's id.
                mApplication.getmCarInfoDomain().setCarBrank(
                        mCategoryDomain.getName() + " " + carCategoryDomain.getName());
                // The id is turned into a string by appending it to an empty string, e.g. id 57 is
                // stored as "57".
                mApplication.getmCarInfoDomain().setCarModelId(carCategoryDomain.getId() + "");
                // Choosing a model only closes this screen, unlike back(), which first starts the
                // brand screen again.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Returning true for the back key consumes it, so the default handling does not also run
        // after back(); any other key goes to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void back() {
        // Starts a new brand screen and then finishes this one, so back always leads to brand
        // selection.
        Intent brandIntent = new Intent(YYCCarModleAllActivity.this,
                YYCCarBrandInfoActivity.class);
        startActivity(brandIntent);
        finish();
    }

    private void initData() {
        mTextView.setText(R.string.car_modle_select2);
        mModleView.setText(mCategoryDomain.getName());

        // The picture is requested even without a network, since the image loader may find it in
        // its memory or disk cache.
        showPic();
        if (CommonUtils.isNetworkConnection()) {
            sendCarListRequest();
        } else {
            Toast.makeText(this, R.string.network_not_user, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void showPic() {
        // The OSS host is tried first with the brand's image path appended. Only on failure does
        // onLoadingFailed retry the other host, and that retry has no listener, so a second
        // failure ends the attempts.
        imageLoader.displayImage(YYCUserClient.PIC_URL_OSS
                + mCategoryDomain.getImageUrl(), mPicView, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                        // fall back to the non-OSS image host
                        imageLoader.displayImage(YYCUserClient.PIC_URL
                                + mCategoryDomain.getImageUrl(), mPicView,
                                options);
                        // Logged once for each failed OSS load, after the retry has been queued.
                        mLogHelper.loge(THIS_FILE, "onLoadingFailed");

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    private void sendCarListRequest() {
        // The headers are set on the client returned by getClient() right before the post that
        // uses it.
        AddRequestHeader.addHeader(YYCUserClient.getClient(), this, true);
        RequestParams params = new RequestParams();
        // The brand id is posted as a string form field, e.g. id 12 is sent as "12".
        params.put("id", mCategoryDomain.getId() + "");
        YYCUserClient.post("dict/carCategory", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        // Decoded with the platform default charset.
                        String resultString = new String(responseBody);
                        mLogHelper.loge(THIS_FILE, "resultString"
                                + resultString);
                        // The handler was created on the main thread, so this callback and the
                        // list update in handleResultString run there.
                        handleResultString(resultString);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        // On a failed request the list keeps no adapter and the user only sees a
                        // toast.
                        mLogHelper.loge(THIS_FILE, "获取数据出错");
                        Toast.makeText(YYCCarModleAllActivity.this,
                                R.string.pinpaicheliang_fail, Toast.LENGTH_SHORT)
                                .show();

                    }
                });
    }

    private void handleResultString(String resultString) {
        // The reply must be a JSON object whose "code" is an integer; a missing code fails the
        // unboxing below.
        JSONObject json = (JSONObject) JSON.parse(resultString);
        // Code 0 means success and "categoryList" holds the models; any other code shows the
        // server's "message".
        int status = (Integer) json.get("code");
        if (status == 0) {
            mCategoryDomains = JSON.parseArray(json.getString("categoryList"),
                    CarCategoryDomain.class);
            // A new adapter replaces any earlier one each time a successful reply arrives.
            mAdapter = new YYCCarAllAdapter();
            mAdapter.setCarDatas(mCategoryDomains);
            mListView.setAdapter(mAdapter);
        } else {
            Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
