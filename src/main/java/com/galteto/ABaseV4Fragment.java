/*
 * Support-library Fragment base that, once onCreate has run, gives subclasses the host
 * FragmentActivity, resources, screen pixel size, density, an inflater and a reusable Toast. It
 * implements NListener, which is a View.OnClickListener, with an empty onClick. Subclasses can
 * then pass themselves as a click listener and override onClick. Helper methods convert between
 * int and string and return a view's tree observer.
 */
package com.galteto;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

public class ABaseV4Fragment extends Fragment implements NListener {
	public int SCW, SCH;
	protected float SCD;
	protected Resources iRes;
	protected DisplayMetrics mDisplayMetrics;
	protected FragmentActivity fragActivity;
	protected LayoutInflater iLayInflater;
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragActivity = getActivity();
		iRes = getResources();
		mDisplayMetrics = iRes.getDisplayMetrics();
		SCW = mDisplayMetrics.widthPixels;
		SCH = mDisplayMetrics.heightPixels;
		SCD = mDisplayMetrics.density;
		iLayInflater = LayoutInflater.from(fragActivity);
		mToast = Toast.makeText(fragActivity, "", Toast.LENGTH_SHORT);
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

	/**
	 * 返回字符串
	 * 
	 * @param val
	 * @return
	 */
	protected String int2str(int val) {
		return String.valueOf(val);
	}

	/**
	 * 返回 int
	 * 
	 * @param sVal
	 * @return
	 */
	protected int str2int(String sVal) {
		// Throws NumberFormatException when sVal is null or is not a decimal integer.
		return Integer.valueOf(sVal).intValue();
	}

	/*
	 * 基类默认实现
	 */
	@Override
	public void onClick(View v) {}

	/**
	 * 返回ViewTreeObserver<Br>
	 * 一般用于监听渲染完成事件
	 * 
	 * @param iv
	 * @return
	 */
	protected ViewTreeObserver vtObserver(View iv) {
		// Usually used to register layout listeners that read view sizes after rendering has
		// finished.
		return iv.getViewTreeObserver();
	}
}
