/*
 * Base activity whose onCreate caches values for subclasses: the resources, the display metrics,
 * the screen size in pixels, the density and a layout inflater. It also builds a single Toast that
 * can be reused. Subclasses must call super.onCreate before they use any of these fields or
 * toastShort, because the fields stay null or zero until then.
 */
package com.galteto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

/***
 * Activity 基类
 */
public class ABaseActivity extends Activity implements View.OnClickListener {

    protected Activity activity;
    public int SCW, SCH;
    protected float SCD;
    protected Resources iRes;
    protected DisplayMetrics mDisplayMetrics;
    protected LayoutInflater iLayInflater;
    private Toast mToast;

    @Override
    @SuppressLint("ShowToast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        iRes = getResources();
        mDisplayMetrics = iRes.getDisplayMetrics();
        SCW = mDisplayMetrics.widthPixels;
        SCH = mDisplayMetrics.heightPixels;
        SCD = mDisplayMetrics.density;

        iLayInflater = getLayoutInflater();
        // One Toast is kept, and toastShort reuses it, so a new message replaces the text of the
        // same Toast instead of making another one.
        mToast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
    }

    @Override
    public void onClick(View v) {
    }

    /***
     * 显示Toast
     *
     * @param msgText 提示信息
     */
    protected void toastShort(String msgText) {
        mToast.setText(msgText);
        mToast.show();
    }


    /***
     *  int2str
     */
    protected String int2str(int value) {
        return String.valueOf(value);
    }

    /**
     * str2int
     */
    protected int str2int(String value) {
        // Throws NumberFormatException when value is null or is not a decimal integer; the Integer
        // result is unboxed to int.
        return Integer.valueOf(value);
    }

    /***
     * 返回ViewTreeObserver<Br>
     * 一般用于监听渲染完成事件
     */
    protected ViewTreeObserver vtObserver(View iv) {
        return iv.getViewTreeObserver();
    }

}
