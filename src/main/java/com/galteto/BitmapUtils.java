package com.galteto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/***
 * 图片工具类
 * 
 */
public class BitmapUtils {

	/**
	 * 按目标尺寸从文件解码图片<br>
	 * The sample size is the largest power of two that keeps both sides at least w x h, e.g. a
	 * 4000 x 3000 photo for 384 x 384 is decoded at 1/4, as 1000 x 750. Returns null when the file
	 * cannot be decoded.
	 */
	public static Bitmap getBitmapFromFile(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (w > 0 && h > 0) {
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
