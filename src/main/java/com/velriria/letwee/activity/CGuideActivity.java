package com.velriria.letwee.activity;

import android.os.Bundle;
import android.view.View;

import com.velriria.letwee.R;

/**
 * The guide MainLoadingActivity shows on the first launch of each version. Its button opens the
 * main screen and closes the guide, so back does not return to it.
 */
public class CGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.vStart).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		MainActivity_.intent(this).start();
		finish();
	}
}
