/*
 * Maps three mode constants to an activity's requested orientation: the default mode to
 * unspecified, and the landscape and portrait modes to fixed orientations. Any other value is
 * ignored and leaves the current request unchanged. The helper is static and keeps no state
 * between calls.
 */
package com.renvovia.tsunami;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

public class ScreenManager {
    public static final String TAG = "ScreenManager";
    public static final int SCREEN_ORIENTATION_MODE_DEFAULT = 0;
    public static final int SCREEN_ORIENTATION_MODE_LANDSCAPE = 1;//横屏
    public static final int SCREEN_ORIENTATION_MODE_PORTRAIT = 2;//竖屏

    public static void setScreenOrientation(Activity act,int modes) {
        if(modes == SCREEN_ORIENTATION_MODE_DEFAULT) {
            Log.i(TAG,"SCREEN_ORIENTATION_MODE_DEFAULT");
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if(modes == SCREEN_ORIENTATION_MODE_LANDSCAPE) {
            Log.i(TAG,"SCREEN_ORIENTATION_MODE_LANDSCAPE");
        	act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if(modes == SCREEN_ORIENTATION_MODE_PORTRAIT) {
            Log.i(TAG,"SCREEN_ORIENTATION_MODE_PORTRAIT");
        	act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
