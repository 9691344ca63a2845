/*
 * Turns a text view into a 60-second cooldown button: startTime disables it and shows the seconds
 * left, the view reposts itself as a Runnable each second, and stopTime restores the prompt text
 * and enables it again.
 */
package com.velriria.letwee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VeriCodeTextView extends TextView implements Runnable {
	private final int TotalTime = 60;
	private int curTime = TotalTime;
	public boolean inTime = false;

	public VeriCodeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		stopTime();
	}

	public VeriCodeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		stopTime();
	}

	public VeriCodeTextView(Context context) {
		super(context);
		stopTime();
	}

	public void startTime() {
		curTime = TotalTime;
		renderTime();
		inTime = true;
		setEnabled(false);
	}

	private void renderTime() {
        setText("稍后" + curTime + "s再点");
		postDelayed(this, 1000);
	}

	@Override
	public void run() {
		curTime--;
		if (curTime <= 0) {
			// The shown values run from 60 down to 1, and the tick after 1 resets the view.
			stopTime();
		} else {
			renderTime();
		}
	}

	public void stopTime() {
		removeCallbacks(this);
		setText("获取验证码");
		curTime = TotalTime;
		inTime = false;
		setEnabled(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels pending ticks so none fire after the view is detached.
		stopTime();
	}
}
