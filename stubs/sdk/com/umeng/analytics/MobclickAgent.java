// Stand-in for UMeng analytics' MobclickAgent (com.umeng.analytics): session timing only, which
// has no one to report to here, so both calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
