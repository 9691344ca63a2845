/*
 * Checks strings for null or empty, and tests for an 11-digit mobile number.
 */
package com.velriria.letwee.utils;

public class TextUtils {
	
	/** 
	 * 判断是否为空
	 * @param value
	 * @return
	 */
    public static boolean isEmpty(String value) {
        boolean ret = false;
        // Whitespace-only strings count as non-empty, because no trimming is done.
        if(value==null || value.equals("")) {
            ret=true;
        } 
        return ret;
    }
    
    /**
     * 电话的正则表达式
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) { 
		// matches must cover the whole string: "12345678901" passes, while a leading "+" or a
		// twelfth digit fails.
		String telRegex = "[1]\\d{10}";// "[1]"代表第1位为数字1，"\\d{10}"代表后面是可以是0～9的数字，有10位
		// 判断手机号是否为空
		if (isEmpty(mobiles)) {
			return false;
		}
		return mobiles.matches(telRegex);
	}
}
