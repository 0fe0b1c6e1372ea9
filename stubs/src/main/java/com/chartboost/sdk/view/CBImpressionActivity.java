package com.chartboost.sdk.view;

import android.app.Activity;

/**
 * Stand-in for Chartboost's activity that shows its fullscreen ads.
 */
public class CBImpressionActivity extends Activity {
}
