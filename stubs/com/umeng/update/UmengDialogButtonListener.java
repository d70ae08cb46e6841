// Stand-in for the Umeng update SDK interface com.umeng.update.UmengDialogButtonListener (update dialog button callback).
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
