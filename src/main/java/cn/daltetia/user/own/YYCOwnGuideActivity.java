/*
 * Shows a web page inside the app under a title bar, taking the page URL and title from the
 * launching intent. Every link loads in the same WebView. Each page start is checked against two
 * fixed URLs, the order page and the wash-card page. Both hand the user to a native screen,
 * through login first when no session is stored, and then close this screen.
 */
package cn.daltetia.user.own;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.login.YYCLoginActivity;
import cn.daltetia.user.main.YYCFillInfoActivity;
import cn.daltetia.user.utils.DialogUtils;
import cn.daltetia.user.utils.PrefHelper;

import com.garlero.xchell.user.R;

public class YYCOwnGuideActivity extends Activity {

	private LinearLayout mBackLayout;
	private TextView mTextView;
	private View mActionView;
	private WebView mWebView;
	private String mUrl;
	private String mTitle;
	private YYCUserApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.own_guide);
		// The URL arrives under web_name and the title under web_url, matching how
		// YYCOwnFragment.webviewIntent fills them.
		mUrl = getIntent().getStringExtra("web_name");
		mTitle = getIntent().getStringExtra("web_url");
		mApplication = YYCUserApplication.getInstance();
		// Created before initView and initData because the WebView client calls hideDialog on
		// every finished page, and loading starts in initData.
		mDialogUtils = new DialogUtils(this);
		initView();
		initData();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		getActionBar().hide();
		mActionView = findViewById(R.id.own_guide_actionbar);
		mWebView = (WebView) findViewById(R.id.own_guide_webview);
		mBackLayout = (LinearLayout) mActionView.findViewById(R.id.actionbar_back);
		mTextView = (TextView) mActionView.findViewById(R.id.actionbar_textview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mDialogUtils.hideDialog();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			// Runs at the start of each page load; only exact matches of the two URLs below act,
			// and any other URL loads normally.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (url.equals("http://wash-order.example/")) {
					// An mType of 2 maps to wash type 0 and any other value to 1; the result is
					// stored on the shared car-info object before the login check.
					int type = mType == 2 ? 0 : 1;
					mApplication.getmCarInfoDomain().setWashType(type);
					String userSession = PrefHelper.getUserSession(YYCOwnGuideActivity.this);
					if (TextUtils.isEmpty(userSession)) {
						//登陆
						Intent intent = new Intent(YYCOwnGuideActivity.this, YYCLoginActivity.class);
						intent.putExtra("login_type", 0);
						startActivity(intent);
					} else {
						// A logged-in user moves on to filling order details only when this screen
						// was opened on one of these two pages; from any other page the screen
						// just closes. A time type of 2 clears the stored time first.
						if (mUrl.equals("http://carwash-app.example/apphtml/xianxing.html") ||
								mUrl.equals("http://carwash-app.example/apphtml/huodong.html")) {
							Intent intent = new Intent(YYCOwnGuideActivity.this, YYCFillInfoActivity.class);
							if (mApplication.getmCarInfoDomain().getTimeType() == 2) {
								mApplication.getmCarInfoDomain().setTime("");
							}
							startActivity(intent);
						}
					}
					// Closes in every branch, so the intercepted page is not left showing.
					finish();
				} else if (url.equals("http://washcard.com/")) {
					//洗车卡
					String userSession = PrefHelper.getUserSession(YYCOwnGuideActivity.this);
					// Same login gate and login_type 7 as the wash-card entry in YYCOwnFragment.
					if (TextUtils.isEmpty(userSession)) {
						Intent intent = new Intent(YYCOwnGuideActivity.this, YYCLoginActivity.class);
						intent.putExtra("login_type", 7);
						startActivity(intent);
					} else {
						Intent intent = new Intent(YYCUserApplication.getInstance(), YYCOwnCardActivity.class);
						startActivity(intent);
					}
					finish();
				}
			}
		});
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	private void initData() {
		//加载网页
		mTextView.setText(mTitle);
		mWebView.loadUrl(mUrl);
	}
	
	private DialogUtils mDialogUtils;
	private int mType;
	
}
