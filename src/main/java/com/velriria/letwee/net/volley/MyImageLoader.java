/*
 * Holds one static ImageLoader that fetches through MyRequestQueue's image queue and keeps decoded
 * bitmaps in BitmapCache; each construction replaces it, and getImageLoader returns null before
 * the first.
 */
package com.velriria.letwee.net.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Builds the app-wide ImageLoader with an in-memory cache of an eighth of the heap.
 */
public class MyImageLoader {

	private static ImageLoader imageLoader;

	public MyImageLoader(Context context) {
		imageLoader = new ImageLoader(MyRequestQueue.getImageQueue(context), new BitmapCache());
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	private static class BitmapCache implements ImageLoader.ImageCache {
		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
				(int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};

		@Override
		public Bitmap getBitmap(String url) {
			return cache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			cache.put(url, bitmap);
		}
	}
}
