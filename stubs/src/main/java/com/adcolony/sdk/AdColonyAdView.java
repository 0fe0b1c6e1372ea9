package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdColony SDK's banner view.
 */
public class AdColonyAdView extends FrameLayout {
    public AdColonyAdView(Context context) {
        super(context);
    }
}
