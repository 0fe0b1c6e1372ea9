package p.haeg.mediation;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;

/**
 * What the reporter reads of the ad it reports: its network, ids, content and view.
 */
public interface ActivityTracker {
    AdSdk getAdSdk();

    AdSdk getMediationSdk();

    String getMediationInfo();

    FormatDetails getFormatDetails();

    String getCreativeId();

    String getTag();

    String getAdContent(WebView webView);

    View getAdView();

    boolean isExcluded(AdEventData adEventData);

    boolean supportsSampling();

    void stopTracking();

    void onActivityDisplayed(Activity activity);
}
