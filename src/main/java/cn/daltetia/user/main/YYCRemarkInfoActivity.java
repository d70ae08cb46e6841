/*
 * Collects a free-text address remark and stores it on the car info object held by the application
 * singleton, then closes. The value goes back only through that shared object, since no activity
 * result is set, so the calling screen has to read it from there. The back row closes without
 * saving. The confirm button checks the text first.
 */
package cn.daltetia.user.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetia.user.application.YYCUserApplication;

import com.garlero.xchell.user.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class YYCRemarkInfoActivity extends Activity implements View.OnClickListener {

	private LinearLayout mBackLayout;
	private EditText mEditText;
	private TextView mSureView;
	private YYCUserApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fill_remark_info);
		mApplication = YYCUserApplication.getInstance();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume is reported to both analytics agents, and the matching pause calls in
		// onPause must stay paired with these.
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
		mBackLayout = (LinearLayout) findViewById(R.id.fill_remark_back);
		mEditText = (EditText) findViewById(R.id.fill_remark_text);
		mSureView = (TextView) findViewById(R.id.fill_remark_sure);
		mBackLayout.setOnClickListener(this);
		mSureView.setOnClickListener(this);
	}

	// 隐藏actionbar
	private void hideActionBar() {
		this.getActionBar().hide();
	}

	private void setAddressRemark() {
		// The text is trimmed, so a remark made only of spaces counts as empty and shows the
		// prompt instead of being saved.
		String remark = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(remark)) {
			Toast.makeText(YYCRemarkInfoActivity.this,
					R.string.fill_remark, Toast.LENGTH_SHORT)
					.show();
		} else {
			mApplication.getmCarInfoDomain().setAddressRemark(remark);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fill_remark_back:
			finish();
			break;
		case R.id.fill_remark_sure:
			setAddressRemark();
			break;
		default:
			break;
		}
	}

}
