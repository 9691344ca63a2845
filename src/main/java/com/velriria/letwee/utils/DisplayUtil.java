package com.velriria.letwee.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.velriria.letwee.R;
import com.velriria.letwee.constants.MyShareParams;
import com.velriria.letwee.constants.ShareGridView;
import com.velriria.letwee.constants.ShareInfo;
import com.velriria.letwee.net.ServerManager;

import java.util.HashMap;

/**
 * 显示相关工具：尺寸换算、版本号、分享面板
 */
public class DisplayUtil {

	/** 分页加载时每页条数 */
	public static int PageSize = 10;

	/** dp转px, rounded to nearest: 5dp at density 1.5 gives 8 px. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 版本号 (versionCode), 0 when it cannot be read. */
	public static int getVersion(Context context) {
		return PackageUtil.getVersionCode(context);
	}

	/** 推荐给朋友：shares the app's download page; the result is shown as a toast. */
	public static void showAppDownloadShare(final Context context) {
		ShareInfo info = new ShareInfo();
		info.share_title = context.getString(R.string.app_name);
		info.share_content = context.getString(R.string.app_name) + "：领任务，赚奖励，快来下载吧";
		info.share_url = ServerManager.SERVER_PREFIX + "/download/letwee.apk";
		showShareGrid(context, info, null, new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				ToastUtil.showShortToast(context, "分享成功");
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				ToastUtil.showShortToast(context, "分享失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
	}

	/**
	 * 分享文章：title, text, imageUrl and url fill the grid's ShareInfo; titleUrl goes to QQ and
	 * QZone, and comment, site and siteUrl to QZone, the targets that take them. The listener gets
	 * the platform's result.
	 */
	public static void showWzfShare(Context context, String title, String titleUrl, String text,
			String imageUrl, String url, final String comment, final String site, final String siteUrl,
			PlatformActionListener listener) {
		ShareInfo info = new ShareInfo();
		info.share_title = title;
		info.share_content = text;
		info.share_img_url = imageUrl;
		info.share_url = url;
		final String qqTitleUrl = titleUrl;
		showShareGrid(context, info, new ObjectInterface.ObjReturnMet() {
			@Override
			public void callback(Object obj) {
				MyShareParams params = (MyShareParams) obj;
				if (QQ.NAME.equals(params.platform) || QZone.NAME.equals(params.platform)) {
					params.paramsToShare.setTitleUrl(qqTitleUrl);
				}
				if (QZone.NAME.equals(params.platform)) {
					params.paramsToShare.setComment(comment);
					params.paramsToShare.setSite(site);
					params.paramsToShare.setSiteUrl(siteUrl);
				}
			}
		}, listener);
	}

	/**
	 * Shows ShareGridView in a dialog. A tap closes it, lets adjust (if any) change the built
	 * MyShareParams, and shares them on the tapped platform, which reports to listener.
	 */
	private static void showShareGrid(Context context, ShareInfo info,
			final ObjectInterface.ObjReturnMet adjust, final PlatformActionListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ShareGridView grid = new ShareGridView(context);
		grid.setShareInfo(info);
		grid.setClickListener(new ObjectInterface.ObjReturnMet2() {
			@Override
			public void callback(Object arg0, Object arg1) {
				dialog.dismiss();
				MyShareParams params = (MyShareParams) arg0;
				if (adjust != null) {
					adjust.callback(params);
				}
				Platform platform = ShareSDK.getPlatform(params.platform);
				platform.setPlatformActionListener(listener);
				platform.share(params.paramsToShare);
			}
		});
		dialog.setContentView(grid);
		dialog.show();
	}
}
