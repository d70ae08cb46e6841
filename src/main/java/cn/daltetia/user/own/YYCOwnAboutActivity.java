/*
 * Drives the about and settings screen, which shows the installed version name, a beta label when
 * Constants.SERVICE is set, and rows for update, store rating, sharing, logout and back. On open
 * it asks the server for the latest app packet. That answer decides whether the update row is
 * clickable and stores the download url that updateVersion opens later. Logout posts to the
 * server, then clears the stored user fields, the car info data and the cached consumer at once,
 * without waiting for the reply. The quit row is disabled whenever no session is stored.
 */
package cn.daltetia.user.own;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.utils.AddRequestHeader;
import cn.daltetia.user.utils.Constants;
import cn.daltetia.user.utils.LogHelper;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.YYCUserClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.apache.http.Header;

public class YYCOwnAboutActivity extends Activity implements View.OnClickListener {

	private static final String THIS_FILE = "YYCOwnAboutActivity";
	private View mActionBarView;
	private TextView mTextView;
	private TextView mVersionView;
	private LinearLayout mBackLayout;
	private RelativeLayout mUpdateLayout;
	private RelativeLayout mEvaluateLayout;
	private RelativeLayout mShareLayout;
	private RelativeLayout mQuitLayout;
	private YYCUserApplication mApplication;
	private ImageView mUpdateView;
	private TextView mNewVersionView;
	/**
	 * This is the download address from the last packet response. It stays null until a code 0
	 * response with a url arrives, so tapping update before then skips the browser step.
	 */
	private String url;
	private LogHelper mLogHelper;
	private TextView mBetaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.own_setting);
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

	private void initView() {
		this.getActionBar().hide();
		mActionBarView = findViewById(R.id.setting_actionbar);
		mTextView = (TextView) mActionBarView.findViewById(R.id.actionbar_textview);
		mVersionView = (TextView) findViewById(R.id.setting_version);
		mBackLayout = (LinearLayout) mActionBarView.findViewById(R.id.actionbar_back);
		mUpdateLayout = (RelativeLayout) findViewById(R.id.setting_update_info);
		mEvaluateLayout = (RelativeLayout) findViewById(R.id.setting_evaluate_info);
		mShareLayout = (RelativeLayout) findViewById(R.id.setting_friends_info);
		mQuitLayout = (RelativeLayout) findViewById(R.id.setting_quit);
		mUpdateView = (ImageView) findViewById(R.id.setting_update_flag);
		mNewVersionView = (TextView) findViewById(R.id.setting_update_new);
		mBetaView = (TextView) findViewById(R.id.setting_version_beta);
		mUpdateLayout.setOnClickListener(this);
		mEvaluateLayout.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mQuitLayout.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
	}

	private void initData() {
		mTextView.setText(R.string.setting_about);
		// The label is prefixed with V. If the package lookup fails, getVersionName returns an
		// empty string and only V is shown.
		mVersionView.setText("V" + getVersionName());

		String session = PrefHelper.getUserSession(YYCOwnAboutActivity.this);
		// This must run after initView, because setOnClickListener there makes the row clickable
		// and this call turns that off again for a logged-out user.
		if (TextUtils.isEmpty(session)) {
			setQuitLayoutNoClick();
		}
		
		if (Constants.SERVICE) {
			mBetaView.setVisibility(View.VISIBLE);
		} else {
			mBetaView.setVisibility(View.GONE);
		}
		
		// The request is asynchronous. Until the response is handled, the update row stays
		// clickable, because its listener was set in initView.
		getLastPacket();
	}
	
	
	private void getLastPacket() {
		AddRequestHeader.addHeader(YYCUserClient.getClient(),YYCOwnAboutActivity.this,true);
		YYCUserClient.post("consumer/lastAppPacket", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				hanldePacketResultString(resultString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
			}
		});
	}

	private void hanldePacketResultString(String resultString) {
		JSONObject json = (JSONObject) JSON.parse(resultString);
		// Only code 0 changes the views. Any other code leaves the update row as it was.
		int status = (Integer) json.get("code");
		if (status == 0) {
			int versionCode = json.getIntValue("versionCode");
			url = json.getString("url");
			// Any difference counts as an update, not only a higher number. With an installed code
			// of 11, a server code of 12 shows the update flag and enables the row. A code of 11,
			// or 0 (which getIntValue also returns when the key is absent), shows mNewVersionView
			// and disables the row.
			if (versionCode == 0 || versionCode == getVersionCode()) {
				mUpdateLayout.setClickable(false);
				mNewVersionView.setVisibility(View.VISIBLE);
				mUpdateView.setVisibility(View.GONE);
			} else {
				mNewVersionView.setVisibility(View.GONE);
				mUpdateView.setVisibility(View.VISIBLE);
				mUpdateLayout.setClickable(true);
			}
		}
	}
	
	public int getVersionCode() {
		// The method returns 0 if the package cannot be found, after printing the stack trace.
		int versionCode = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// 获得当前版本号
	private String getVersionName() {
		String version = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	// 跳转到market评价
	private void evaluate() {
		// 跳转到应用详情
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The store listing opens in its own task rather than on top of this activity's stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// 退出登录、注销按钮
	private void quitLogin() {
		AddRequestHeader.addHeader(YYCUserClient.getClient(),YYCOwnAboutActivity.this,true);
		YYCUserClient.post("consumer/logout", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = new String(responseBody);
				mLogHelper.loge(THIS_FILE, "resultString" + resultString);
				hanldeQuitResultString(resultString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mLogHelper.loge(THIS_FILE, "获取数据出错");
			}
		});
		// This runs right after the request is queued, not in a callback. The screen is therefore
		// logged out and the quit row disabled even when the request fails, since onFailure only
		// logs.
		setQuitLayoutNoClick();
		clearCache();
		// This nulls the shared consumer, so code that reads getmConsumerDomain afterwards has to
		// allow for null, as the card activation fragment does.
		mApplication.setmConsumerDomain(null);
	}
	
	private void hanldeQuitResultString(String resultString) {
		JSONObject json = (JSONObject) JSON.parse(resultString);
		int status = (Integer) json.get("code");
		String message = json.getString("message");
		// The server message is toasted only on success. A failed logout gives no visible
		// feedback.
		if (status == 0) {
			Toast.makeText(YYCOwnAboutActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void setQuitLayoutNoClick() {
		mQuitLayout.setBackgroundResource(R.drawable.yyc_quit_border);
		mQuitLayout.setClickable(false);
	}

	// 清除缓存
	private void clearCache() {
		// Each stored user field is overwritten with an empty string, which TextUtils.isEmpty
		// treats as logged out, as the session check in initData does.
		PrefHelper.setUserCode(YYCOwnAboutActivity.this, "");
		PrefHelper.setUserId(YYCOwnAboutActivity.this, "");
		PrefHelper.setUserSession(YYCOwnAboutActivity.this, "");
		PrefHelper.setUserPhone(YYCOwnAboutActivity.this, "");
		mApplication.getmCarInfoDomain().resetData();
	}

	// 检查版本更新
	private void updateVersion() {
		// The update agent's forced check starts first. Then, if a download url was received, that
		// url is also opened with a VIEW intent.
		UmengUpdateAgent.forceUpdate(YYCOwnAboutActivity.this);
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}
	}

	// 分享
	private void showShare() {
		// The share SDK is initialised on every tap, before the share panel is built.
		ShareSDK.initSDK(YYCOwnAboutActivity.this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("快洁上门洗车，首单1元 速来体验！");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://share.example/apphtml/down.html");
		// text是分享文本
		oks.setText("足不出户即可随时洗车，方便、洗得好、还不贵，你也来体验一下吧。");
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://img.share.example/images/logo.png");
		// url是分享的链接
		oks.setUrl("http://share.example/apphtml/down.html");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		oks.show(YYCOwnAboutActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_update_info:
			updateVersion();
			break;
		case R.id.setting_evaluate_info:
			evaluate();
			break;
		case R.id.setting_friends_info:
			showShare();
			break;
		case R.id.setting_quit:
			quitLogin();
			break;
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

}
