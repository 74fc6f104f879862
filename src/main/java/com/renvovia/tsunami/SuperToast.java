package com.renvovia.tsunami;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * A toast that stays for a given number of milliseconds: it is shown again until the time is up,
 * then cancelled.
 */
public class SuperToast {
	private static final int TOAST_REPEAT_MS = 3000;
	private final Toast toast;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SuperToast(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
	}

	public void show(int ms) {
		final long end = SystemClock.uptimeMillis() + ms;
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {
			public void run() {
				long left = end - SystemClock.uptimeMillis();
				if (left <= 0) {
					toast.cancel();
					return;
				}
				toast.show();
				handler.postDelayed(this, Math.min(left, TOAST_REPEAT_MS));
			}
		});
	}

	public void hide() {
		handler.removeCallbacksAndMessages(null);
		toast.cancel();
	}
}
