/*
 * Fragment version of the activity base: onCreate caches the host activity, resources, display
 * metrics, screen pixel size, density, an inflater and one Toast that toastShort reuses.
 */
package com.galteto;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.Toast;

/****
 * Fragment 基类
 */
public class ABaseFragment extends Fragment {
	protected Activity activity;
	protected LayoutInflater iLayInflater;
	public int SCW, SCH;
	protected float SCD;
	protected Resources iRes;
	protected DisplayMetrics mDisplayMetrics;
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is already attached when onCreate runs, so the host activity is there for
		// the inflater and the Toast below.
		activity = getActivity();
		iRes = getResources();
		mDisplayMetrics = iRes.getDisplayMetrics();
		SCW = mDisplayMetrics.widthPixels;
		SCH = mDisplayMetrics.heightPixels;
		SCD = mDisplayMetrics.density;
		iLayInflater = LayoutInflater.from(activity);
		mToast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast
	 * @param msgText
	 */
	protected void toastShort(String msgText) {
		mToast.setText(msgText);
		mToast.show();
	}
}
