/*
 * Converts strings to and from Base64 text with Android's Base64 codec, reading the input string
 * as UTF-8 bytes in both directions.
 */
package com.velriria.letwee.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {

	/**
	 * 方法描述：Base64编码
	 * @param input
	 * @return String
	 */
	public static String encode(String input) {
		// If the UTF-8 lookup fails, the input string is returned unchanged.
		String re = input;
		try {
			byte[] bt = input.getBytes("utf-8");
			// Base64.DEFAULT inserts line breaks into the output, so long results span several
			// lines.
			re = new String(Base64.encode(bt, Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return re;
	}
	
	/**
	 * 方法描述：Base64解码
	 * @param input
	 * @return String
	 */
	public static String decode(String input) {
		String re = input;
		try {
			byte[] bt = input.getBytes("utf-8");
			bt = Base64.decode(bt, Base64.DEFAULT);
			// Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
			// which this method does not catch.
			re = new String(bt);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return re;
	}
	
}
