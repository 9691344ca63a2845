package com.velriria.letwee.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具：静态方法弹出 Toast；实例方法 isRunning() 显示忙碌对话框，cancel() 关闭它。
 * Callers pair them around a request: isRunning() once it is queued, cancel() in its listeners.
 * All of them may be called from any thread; the work is done on the main thread.
 */
public class ToastUtil {

	private final Context context;
	private ProgressDialog dialog;

	public ToastUtil(Context context) {
		this.context = context;
	}

	/**
	 * Shows the busy dialog until cancel(). Only an activity that is not finishing can show it;
	 * for other contexts this does nothing.
	 */
	public void isRunning() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
					return;
				}
				if (dialog == null) {
					dialog = new ProgressDialog(context);
					dialog.setMessage("加载中...");
					dialog.setCanceledOnTouchOutside(false);
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	public void cancel() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	public static void showLongToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	public static void showShortToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	private static void show(final Context context, final String msg, final int duration) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}

	/** Runs at once on the main thread, else posts it there. */
	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
