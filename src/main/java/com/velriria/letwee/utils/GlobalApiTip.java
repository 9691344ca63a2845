/*
 * Shows a long toast meaning "network connection error" through the application instance, and
 * swallows any exception raised while showing it.
 */
package com.velriria.letwee.utils;

import com.velriria.letwee.configs.LeTweeApp;

/***
 * 网络请求回调的提示
 *
 */
public class GlobalApiTip { 

	/**
	 * ServerAPI 接口错误的全局处理tip
	 * @param resultCode
	 */
	public static void globalApiTip(int resultCode) {
		try{
			ToastUtil.showLongToast(LeTweeApp.getInstance(), "网络连接错误");
		}catch(Exception e){
		}
	}
}
