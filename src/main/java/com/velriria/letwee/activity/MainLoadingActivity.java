/*
 * Shows the loading layout, then after two seconds opens either the guide screen or the main
 * screen and closes itself. The choice depends on a flag stored under a key built from the version
 * number that DisplayUtil reports. The guide is shown the first time each distinct version number
 * is seen.
 */
package com.velriria.letwee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velriria.letwee.R;
import com.velriria.letwee.utils.DisplayUtil;
import com.velriria.letwee.utils.UserShared;

public class MainLoadingActivity extends BaseActivity {
	private Context mContext;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_loading_layout);
		mContext = MainLoadingActivity.this;

		init();
	}

	private void init() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The key has the form "versionNo:<n>", so a new version number starts with no
				// stored flag.
				int versionNo = DisplayUtil.getVersion(mContext);
				String versionNoKey = "versionNo:" + versionNo;
				//判断是否是第一次打开程序
				String isInit = UserShared.getData(mContext, versionNoKey);
				// An empty stored value counts as a first launch. The flag is written before the
				// guide starts, so the next launch of this version goes straight to the main
				// screen.
				if("".equals(isInit)){
					UserShared.setData(mContext, versionNoKey, "1");
					Intent intent = new Intent();
					intent.setClass(MainLoadingActivity.this, CGuideActivity.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent();
					intent.setClass(MainLoadingActivity.this, MainActivity_.class);
					startActivity(intent);
					finish();
				}
				
			}
		}, 2 * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the delay ended: the screen routes nowhere.
		handler.removeCallbacksAndMessages(null);
	}
}
