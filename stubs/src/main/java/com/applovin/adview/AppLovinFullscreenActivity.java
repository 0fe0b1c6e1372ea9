package com.applovin.adview;

import android.app.Activity;

/**
 * Stand-in for AppLovin's activity that shows its fullscreen ads.
 */
public class AppLovinFullscreenActivity extends Activity {
}
