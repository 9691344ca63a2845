/*
 * Support-library FragmentActivity base that does the same onCreate caching as the plain activity
 * base: resources, display metrics, screen pixel size, density, an inflater and one Toast that
 * toastShort reuses, plus an empty click handler.
 */
package com.galteto;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class ABaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
	public int SCW, SCH;
	protected float SCD;
	protected Resources iRes;
	protected DisplayMetrics mDisplayMetrics;
	protected FragmentActivity fragActivity;
	protected LayoutInflater iLayInflater;
	private Toast mToast;

	@Override
	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragActivity = this;
		iRes = getResources();
		mDisplayMetrics = iRes.getDisplayMetrics();
		SCW = mDisplayMetrics.widthPixels;
		SCH = mDisplayMetrics.heightPixels;
		SCD = mDisplayMetrics.density;
		iLayInflater = getLayoutInflater();

		// The Toast is built with empty text so toastShort only has to set the text and show it;
		// calling toastShort before onCreate would fail on a null field.
		mToast = Toast.makeText(fragActivity, "", Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View v) {
	}

	/***
	 * 显示Toast
	 * 
	 * @param msgText
	 */
	protected void toastShort(String msgText) {
		mToast.setText(msgText);
		mToast.show();
	}
}
