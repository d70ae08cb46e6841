/*
 * Empty activity: onCreate only calls the superclass and sets no content view.
 */
package cn.daltetia.user.own;

import android.app.Activity;
import android.os.Bundle;

public class YYCOwnSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
