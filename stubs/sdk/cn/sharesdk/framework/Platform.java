// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): one share target. There is no sharing
// app behind it: share() takes the parameters and reports completion to the listener on the main
// thread, with the shared fields in the result map.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 1;
	public static final int ACTION_SHARE = 1;

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final HashMap<String, Object> result = new HashMap<String, Object>(params.fields);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, result);
				}
			}
		});
	}

	/** What to share; each setter records one named field. */
	public static class ShareParams implements Serializable {
		private static final long serialVersionUID = 1L;
		final HashMap<String, Object> fields = new HashMap<String, Object>();

		public void setTitle(String title) {
			fields.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			fields.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			fields.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			fields.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			fields.put("url", url);
		}

		public void setComment(String comment) {
			fields.put("comment", comment);
		}

		public void setSite(String site) {
			fields.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			fields.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			fields.put("shareType", shareType);
		}
	}
}
