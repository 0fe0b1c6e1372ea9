package com.fyber.inneractive.sdk.activities;

import android.app.Activity;

/**
 * Stand-in for Fyber's activity that shows its fullscreen ads.
 */
public class InneractiveFullscreenAdActivity extends Activity {
}
