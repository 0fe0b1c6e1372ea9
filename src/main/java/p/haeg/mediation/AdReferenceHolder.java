package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Reads an interstitial ad's JSON and creative id, as NativeBannerHelper reads a native one.
 */
public class AdReferenceHolder extends NativeBannerHelper {
    public AdReferenceHolder(AdSdk mediationSdk) {
        super(mediationSdk, AdFormat.INTERSTITIAL, AdJsonKey.UNCACHEABLE);
    }

    public void setReference(WeakReference<Object> adRef) {
        collectData(adRef);
    }

    public String getReferenceId() {
        return getCreativeId();
    }

    /**
     * The ad's JSON as text, which tells one creative from another.
     */
    public String getSignature(Object ad) {
        return json == null ? null : json.toString();
    }

    public void clear() {
        release();
    }
}
