/*
 * Shows a wait dialog with two frame animations, an optional tip line and an ad banner. onCreate
 * inflates the waitdialog layout, attaches a listener that only logs to the ad view, and hides the
 * ad when ads are disabled. The animations are restarted in onWindowFocusChanged, once the
 * window's views exist. The tip text is kept in m_tipstr so it can be set at any time and
 * reapplied when focus changes.
 */
package com.renvovia.tsunami;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

public class WaitDialog extends Dialog{

	final static String TAG = "WaitDialog";
	RelativeLayout relativeLayout;
	AnimationDrawable leftAnimation=null;
	AnimationDrawable rightAnimation=null;
	Context context=null;
	boolean enablead = true;
	AdView adView=null;
	String m_tipstr = "";

	public WaitDialog(Context context) {
		super(context,R.style.MyDialog);
		this.context = context;
	}
	
	public WaitDialog(Context context,boolean enablead) {
		super(context,R.style.MyDialog);
		this.context = context;
		this.enablead = enablead;
	}
	
	public void setTipString(String tipstr){
		Log.d("WaitDialog","setTipString:"+tipstr);
		m_tipstr = tipstr;
		// When the tip view is not found, the text is still kept in m_tipstr for
		// onWindowFocusChanged to apply.
		TextView tiptext = findViewById(R.id.waitdialogtip);
		if(tiptext != null)
		   tiptext.setText(tipstr);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    final View dialogView = LayoutInflater.from(context).inflate(R.layout.waitdialog, null);
	
	    adView = dialogView.findViewById(R.id.adView);
	    Log.d(TAG,"adView setListener");
	    // Ad events are logged and do not change the dialog.
	    adView.setListener(new AdViewListener() {
			@Override
			public void onAdSwitch() {
				Log.d(TAG,"onAdSwitch");
			}
			
			@Override
			public void onAdShow(JSONObject info) {
				Log.d(TAG,"onAdShow "+info.toString());
			}
			
			@Override
			public void onAdReady(AdView adview) {
				Log.d(TAG,"onAdReady "+adview);
			}
			
			@Override
			public void onAdFailed(String reason) {
				Log.d(TAG,"onAdFailed "+reason);
			}
			
			@Override
			public void onAdClick(JSONObject info) {
				Log.d(TAG,"onAdClick "+info.toString());
			}

			@Override
			public void onVideoClickAd() {
				Log.d(TAG,"onVideoFinish");
			}

			@Override
			public void onVideoClickClose() {
				Log.d(TAG,"onVideoFinish");
			}

			@Override
			public void onVideoClickReplay() {
				Log.d(TAG,"onVideoFinish");
			}

			@Override
			public void onVideoError() {
				Log.d(TAG,"onVideoFinish");
			}

			@Override
			public void onVideoFinish() {
				Log.d(TAG,"onVideoFinish");
			}

			@Override
			public void onVideoStart() {
				Log.d(TAG,"onVideoStart");
			}
		});
	    
	    // When ads are disabled, the ad view is still created and given its listener; it is only
	    // removed from the layout.
	    if (!enablead) {
	    	adView.setVisibility(View.GONE);
	    }
	    setContentView(dialogView);
	}
	
	@Override  
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on both gaining and losing focus. AnimationDrawable.start has no effect while
		// an animation is running, so stop is called first to make each call restart it. Both
		// image backgrounds must be animation drawables for these casts to succeed.
		ImageView leftimageView = findViewById(R.id.waitanimleft);
		leftAnimation = (AnimationDrawable) leftimageView.getBackground();
		leftAnimation.stop();
		leftAnimation.start();
		
		ImageView rightimageView = findViewById(R.id.waitanimright);
		rightAnimation = (AnimationDrawable) rightimageView.getBackground();
		rightAnimation.stop();
		rightAnimation.start();
		
		if(m_tipstr != ""){
			setTipString(m_tipstr);
		}
	}
}
