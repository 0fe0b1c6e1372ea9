/*
 * Fits a Facebook native banner ad to the tracker interface by passing the data work to a
 * NativeBannerHelper, built for the mediation SDK, the native format and the Facebook native
 * banner JSON key. onAdLoaded gives the ad to the helper through a weak reference, and
 * getCreativeId and getAdIdentifier then read what it collected. Unit id, mediation info, format
 * details and mediation SDK come from the AdSpec. The view, markup and tag are null, and the stop
 * and activity hooks do nothing.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeBannerWrapper extends AdTrackerBase {
    public final AdSpec adUnit;
    public final NativeBannerHelper nativeHelper;

    public FacebookNativeBannerWrapper(AdSpec adUnit) {
        this.adUnit = adUnit;
        this.nativeHelper = new NativeBannerHelper(adUnit.getMediationSdk(), AdFormat.NATIVE, AdJsonKey.FACEBOOK_NATIVE_BANNER_JSON);
    }

    @Override
    public AdDataSource getDataSource() {
        return this.nativeHelper;
    }

    @Override
    public void updateConfig() {
        this.nativeHelper.updateConfig();
    }

    @Override
    public NativeFormat getNativeFormat() {
        return NativeFormat.NATIVE_BANNER_AD;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public String getCreativeId() {
        return this.nativeHelper.getCreativeId();
    }

    @Override
    public String getAdUnitId() {
        return this.adUnit.getAdUnitId();
    }

    @Override
    public String getMediationInfo() {
        return this.adUnit.getMediationInfo();
    }

    @Override
    public ViewGroup getAdView() {
        return null;
    }

    @Override
    public String getAdMarkup() {
        return null;
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public FormatDetails getFormatDetails() {
        // Format details are requested as BANNER, while the helper uses NATIVE and getNativeFormat
        // reports NATIVE_BANNER_AD.
        return this.adUnit.getFormatDetails(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediationSdk() {
        return this.adUnit.getMediationSdk();
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        this.nativeHelper.collectData(new WeakReference<Object>(ad));
    }

    @Override
    public String getAdIdentifier(Object ad) {
        // The ad argument is not used; the identifier is whatever the helper gathered during the
        // last onAdLoaded.
        return this.nativeHelper.getAdIdentifier();
    }

    @Override
    public void onActivityDisplayed(Activity activity) {
    }

    @Override
    public void releaseResources() {
        // Releases the helper first, then the AdSpec.
        this.nativeHelper.release();
        this.adUnit.release();
    }
}
