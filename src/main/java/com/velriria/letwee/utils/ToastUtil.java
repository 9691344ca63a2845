package com.velriria.letwee.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具：静态方法弹出 Toast；实例方法 showBusy() 弹出“加载中...”的 Toast，它自行消失，cancel() 提前关闭它。
 * Callers pair them around a request: showBusy() once it is queued, cancel() in its listeners.
 * All of them may be called from any thread; the work is done on the main thread.
 */
public class ToastUtil {

	private final Context context;
	private Toast busy;

	public ToastUtil(Context context) {
		this.context = context;
	}

	/** Shows the busy toast, which ends by itself; cancel() ends it early. */
	public void showBusy() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (busy != null) {
					busy.cancel();
				}
				busy = Toast.makeText(context, "加载中...", Toast.LENGTH_SHORT);
				busy.show();
			}
		});
	}

	public void cancel() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (busy != null) {
					busy.cancel();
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
