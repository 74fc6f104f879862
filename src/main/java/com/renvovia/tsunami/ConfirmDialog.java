/*
 * Shows a styled dialog with an optional ad banner and one go button, and records whether that
 * button was pressed. The caller shows the dialog, which clears the pressed flag, then polls
 * getPressedButton; it turns 1 once the button is tapped, and the dialog then hides itself. A tip
 * string can be set at any time. It is stored, written into the text view when that view exists,
 * and written again on every window focus change.
 */
package com.renvovia.tsunami;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

public class ConfirmDialog extends Dialog {
	
	static final String TAG = "ConfirmDialog";

	AdView adView = null;
	
	boolean enablead = true;
	
	Context context;
	
	int needbuttoncount = 1;
	
	/**
	 * 0 while no button has been pressed since the last show or reset, 1 after the go button was
	 * tapped.
	 */
	int pressbuttonnum = 0;
	
	String m_tipstr = "";
	
	public ConfirmDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    public ConfirmDialog(Context context, boolean enablead, int buttoncount) {
        super(context, R.style.MyDialog);
    	this.context = context;
    	this.enablead = enablead;
    	this.needbuttoncount = buttoncount;
    }
	
    public void reset() {
    	this.pressbuttonnum = 0;
    }
    
    public int getPressedButton() {
    	return this.pressbuttonnum;
    }
    
    /**
     * Before onCreate has set the content view, findViewById finds nothing, so the text is only
     * stored and is applied later by onWindowFocusChanged.
     */
    public void setTipString(String tipstr) {
    	this.m_tipstr = tipstr;
    	TextView tiptext = findViewById(R.id.waitdialogcontent);
    	if (tiptext != null)
    	    tiptext.setText(tipstr);  
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View adlayout = LayoutInflater.from(this.context).inflate(R.layout.confirmdialog, null);
		adView = adlayout.findViewById(R.id.adView);
		
	    Log.d(ConfirmDialog.TAG, "adView setListener");
	    adView.setListener(new AdViewListener() {
			
			@Override
			public void onAdSwitch() {
				Log.d(ConfirmDialog.TAG, "onAdSwitch");
			}
			
			@Override
			public void onAdShow(JSONObject info) {
				Log.d(ConfirmDialog.TAG, "onAdShow " + info.toString());
			}
			
			@Override
			public void onAdReady(AdView readyView) {
				Log.d(ConfirmDialog.TAG, "onAdReady " + readyView);
			}
			
			@Override
			public void onAdFailed(String reason) {
				Log.d(ConfirmDialog.TAG, "onAdFailed " + reason);
			}
			
			@Override
			public void onAdClick(JSONObject info) {
				Log.d(ConfirmDialog.TAG, "onAdClick " + info.toString());
			}

			@Override
			public void onVideoStart() {
				Log.d(ConfirmDialog.TAG, "onVideoStart");
			}

			@Override
			public void onVideoFinish() {
				Log.d(ConfirmDialog.TAG, "onVideoFinish");
			}

			@Override
			public void onVideoClickAd() {
				Log.d(ConfirmDialog.TAG, "onVideoFinish");
			}

			@Override
			public void onVideoClickClose() {
				Log.d(ConfirmDialog.TAG, "onVideoFinish");
			}

			@Override
			public void onVideoClickReplay() {
				Log.d(ConfirmDialog.TAG, "onVideoFinish");
			}

			@Override
			public void onVideoError() {
				Log.d(ConfirmDialog.TAG, "onVideoFinish");
			}


		});
		
	    // With ads disabled, the ad view takes no layout space instead of being left blank.
	    if (!enablead) {
	    	adView.setVisibility(View.GONE);
	    }
		
		setContentView(adlayout);
		
		// This lookup must follow setContentView, since the dialog window has no views before it.
		Button buttongo = findViewById(R.id.godialogbutton);
		buttongo.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Log.d(ConfirmDialog.TAG, "Hide Confirm Dialog!");
				pressbuttonnum = 1;
				hide();
			}
		});
		
	}
	
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
    	
    	if (this.m_tipstr != "") {
    	    setTipString(this.m_tipstr);  
    	}
    }
    
    @Override
    public void show() {
    	// Clearing before showing means a press from an earlier showing is never read as a new
    	// answer.
    	this.pressbuttonnum = 0;
    	super.show();
    }
    
}
