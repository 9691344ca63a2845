// Stand-in for StringUtils of the utdid library bundled with UMeng (com.ta.utdid2.android.utils).
package com.ta.utdid2.android.utils;

public class StringUtils {
	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
