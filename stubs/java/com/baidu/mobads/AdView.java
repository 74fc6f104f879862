package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Baidu ad SDK's view (an ad service, not rebuilt here): a plain grey "AD"
 * placeholder that reports itself ready as soon as a listener is set.
 */
public class AdView extends TextView {

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight(48);
	}

	public void setListener(AdViewListener listener) {
		listener.onAdReady(this);
	}
}
