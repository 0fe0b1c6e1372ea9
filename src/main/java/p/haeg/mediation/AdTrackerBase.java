/*
 * Default tracker that answers null, false or nothing for most questions, so a subclass overrides
 * only what its network can read. The ad is held only as a weak reference. The lifecycle calls
 * route into the tracker hooks: onAdReady goes to onAdLoaded, onAdClosed to stopTracking, and
 * destroy runs clear and then releaseResources.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;

import java.lang.ref.WeakReference;

/**
 * A network's ad as the reporter reads it. Subclasses name their network and unit and read the
 * ad when it loads; what they do not know stays null. Handed to the caller, it reads the ad it is
 * given as ready.
 */
public abstract class AdTrackerBase implements ActivityTracker, AdLifecycle {
    /**
     * Starts as an empty reference, so getAdObject returns null until setAdReference is called.
     */
    public WeakReference<Object> adReference = new WeakReference<>(null);
    /**
     * Never changed in this class. load and getResult both hand out this same instance.
     */
    public final AdResult result = new AdResult(AdStateResult.UNKNOWN);

    public abstract String getAdUnitId();

    public abstract void onAdLoaded(Object ad);

    public void setAdReference(WeakReference<Object> adReference) {
        this.adReference = adReference;
    }

    public Object getAdObject() {
        return adReference.get();
    }

    @Override
    public AdSdk getMediationSdk() {
        return null;
    }

    @Override
    public String getMediationInfo() {
        return null;
    }

    @Override
    public FormatDetails getFormatDetails() {
        return null;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public String getTag() {
        return null;
    }

    /**
     * The data that the tracker's data source read out of the ad.
     */
    @Override
    public String getAdContent(WebView webView) {
        // The WebView is not used. Content is the text of the data source's data, or null when
        // there is no source or it holds no data.
        AdDataSource<?> dataSource = getDataSource();
        Object data = dataSource == null ? null : dataSource.getData();
        return data == null ? null : data.toString();
    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public boolean isExcluded(AdEventData adEventData) {
        return false;
    }

    @Override
    public boolean supportsSampling() {
        return true;
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void onActivityDisplayed(Activity activity) {
    }

    public String getPlacementId() {
        return null;
    }

    public AdDataSource getDataSource() {
        return null;
    }

    /**
     * The ad argument is ignored, and the creative id is used. A subclass such as
     * AdMobRewardedTracker reads its own identifier instead.
     */
    public String getAdIdentifier(Object ad) {
        return getCreativeId();
    }

    public String getAdMarkup() {
        return null;
    }

    public NativeFormat getNativeFormat() {
        return null;
    }

    public String getSignature() {
        return null;
    }

    public String getBidToken() {
        return null;
    }

    public boolean isPrebid() {
        return false;
    }

    /**
     * Null when the tracker names no network.
     */
    public String getNetworkName(Object ad) {
        AdSdk network = getAdSdk();
        return network == null ? null : network.getName();
    }

    /**
     * Passes the update to the data source, if any. A subclass that overrides this without calling
     * super skips it.
     */
    public void updateConfig() {
        AdDataSource<?> dataSource = getDataSource();
        if (dataSource != null) {
            dataSource.updateConfig();
        }
    }

    public void clear() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public AdResult load() {
        return result;
    }

    @Override
    public AdResult getResult() {
        return result;
    }

    @Override
    public void onAdReady(Object ad) {
        // Routes the caller's ready signal into the subclass's own loading code.
        onAdLoaded(ad);
    }

    @Override
    public void onAdClosed() {
        stopTracking();
    }

    @Override
    public void destroy() {
        // clear runs before the reference is dropped, so a subclass's clear can still reach the
        // ad.
        clear();
        releaseResources();
    }

    public void onDetach() {
    }

    @Override
    public void releaseResources() {
        // Clears the referent, not the reference. The ad stays unreachable until setAdReference
        // installs a new reference.
        adReference.clear();
    }
}
