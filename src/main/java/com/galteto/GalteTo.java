package com.galteto;

import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/***
 * 一些工具类方法
 * 
 */
public class GalteTo {

	/***
	 * 根据RawId读取数据文档
	 * 
	 * @param res
	 * @param rawResID
	 * @return
	 */
	@SuppressWarnings("unused")
	public StringBuffer readRawDoc(Resources res, int rawResID) {
		StringBuffer stb = new StringBuffer();
		try {
			// Bytes are decoded as GBK. Each line gets "\n" appended, so "\r\n" endings come back
			// as "\n". On a missing resource or read error, the text read so far is returned,
			// possibly empty.
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					res.openRawResource(rawResID), "GBK"));
			String src;
			while ((src = bf.readLine()) != null) {
				stb.append(src.concat("\n"));
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stb;
	}

	/**
	 * dp转px
	 * 
	 * @param res
	 * @param dpValue
	 * @return
	 */
	public int dp2px(Resources res, float dpValue) {
		final float scale = res.getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds non-negative results to nearest: 10.3 dp at density
		// 2.0 gives 20.6 + 0.5 = 21.1, so 21 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转dp
	 * 
	 * @param res
	 * @param pxValue
	 * @return
	 */
	public static int px2dp(Resources res, float pxValue) {
		final float scale = res.getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * sp转px
	 * 
	 * @param res
	 * @param spValue
	 * @return
	 */
	public static int sp2px(Resources res, float spValue) {
		// scaledDensity includes the user's font size setting, unlike density.
		final float fontScale = res.getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * px转sp
	 * 
	 * @param res
	 * @param pxValue
	 * @return
	 */
	public static int px2sp(Resources res, float pxValue) {
		final float fontScale = res.getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
	
	/***
	 * 截取字符串
	 * @param url	字符串全文
	 * @param mark	索引起始点标记
	 * @return
	 */
	public String subUrl(String url,String mark){
		// Returns the text after the first occurrence of mark, e.g. ("a?id=5", "id=") gives "5".
		// mark is expected to be present.
		return url.substring(url.indexOf(mark) + mark.length());
	}
	
	/**
	 * 截取字符串（中间）
	 * @param url	字符串全文
	 * @param start	起始点
	 * @param end	结束点
	 * @return
	 */
	public String subUrl(String url,String start,String end){
		// end is searched from the start of url, so it must occur after start: ("<b>x</b>", "<b>",
		// "</b>") gives "x".
		return url.substring(url.indexOf(start) + start.length(), url.indexOf(end));
	}
	
	/**
	 * 计算ListView当前Scroll的Y轴位置<br>
	 * 该数据对于ListView多Item的排列有重要参考价值
	 * @param lv
	 * @return
	 */
	public static int getLVScrollY(ListView lv){
		int scrollT = 0;
		View c = lv.getChildAt(0); //this is the first visible row
		if(c != null){
			int firstPosition = lv.getFirstVisiblePosition();
			// Assumes every row is as tall as the first visible one: position 3, height 100, top
			// -40 gives 40 + 300 = 340. Returns 0 when the list has no children.
			scrollT = -c.getTop() + firstPosition * c.getHeight() ;
		}
		return scrollT;
	}
}
