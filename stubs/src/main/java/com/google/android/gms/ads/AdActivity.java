package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Stand-in for the Google Mobile Ads SDK's activity that shows fullscreen ads.
 */
public class AdActivity extends Activity {
}
