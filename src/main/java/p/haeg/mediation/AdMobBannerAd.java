/*
 * Tracks one AdMob banner for verification: it holds the ad weakly, resolves two identifiers for
 * it and drops them on release. Each onAdLoaded clears the JSON signature and extracts it again
 * through JsonExtractor with the banner tag config. It then resolves the ad identifier, first from
 * the AdSpec and otherwise by running the configured regex over text that the GamAdRequest pulls
 * from the ad. Both identifiers stay cached in fields until releaseResources, which also sets
 * adSpec to null, so release must be the last call on the object.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdMobBannerAd extends AdTrackerBase {

    /**
     * Weak, so the tracker does not keep the banner alive; releaseResources clears it only when
     * the ad is a ViewGroup.
     */
    public final WeakReference<Object> adRef;
    public AdSpec adSpec;
    public final GamAdRequest configProvider;

    /**
     * Signature read from the ad's JSON by fetchJson; null until a fetch finds the tag value.
     */
    public String jsonId;
    /**
     * Ad identifier; getAdIdentifier returns it as-is whenever it is non-empty.
     */
    public String cachedId;

    /**
     * Set while fetchJson runs so a second call made meanwhile returns at once instead of
     * extracting twice.
     */
    public AtomicBoolean fetching;

    public AdMobBannerAd(Object ad, AdSpec adSpec, GamAdRequest configProvider) {
        this.adRef = new WeakReference<>(ad);
        this.adSpec = adSpec;
        this.configProvider = configProvider;
        setup();
        fetching = new AtomicBoolean(false);
    }

    /**
     * Tracks the banner that the mediation params hold, with the config of AdMob banners.
     */
    public AdMobBannerAd(MediationParams params) {
        // The AdMob banner network config is cast to GamAdRequest, so a config of another type
        // fails here with ClassCastException.
        this(params.getAdObject(), new AdSpec(params.getMediation(), params.getAdObject(), AdFormat.BANNER, params.getMediationUnitId()),
                (GamAdRequest) ConfigManager.getInstance().getSdkConfig().getAdNetworkConfig(AdSdk.ADMOB, AdFormat.BANNER));
        // Runs after the delegated constructor has finished, so fetching is already assigned when
        // fetchJson reads it.
        onAdLoaded(params.getAdObject());
    }

    @Override
    public String getSignature() {
        return jsonId;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @Override
    public AdSdk getMediationSdk() {
        return adSpec.getMediationSdk();
    }

    @Override
    public String getAdUnitId() {
        return adSpec.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adSpec.getPlacementId();
    }

    @Override
    public AdDataSource getDataSource() {
        return null;
    }

    @Override
    public ViewGroup getAdView() {
        return adSpec.getAdObject() instanceof ViewGroup ? (ViewGroup) adSpec.getAdObject() : null;
    }

    @Override
    public FormatDetails getFormatDetails() {
        return adSpec.getFormatDetails(AdFormat.BANNER);
    }

    @Override
    public void onActivityDisplayed(Activity activity) {

    }

    @Override
    public void clear() {

    }

    @Override
    public String getBidToken() {
        return null;
    }

    @Override
    public void onDetach() {

    }

    public final void setup() {

    }

    @Override
    public void onAdLoaded(Object ad) {
        // Cleared first because fetchJson returns early while jsonId is non-empty, and each new
        // load must extract its own signature.
        jsonId = null;
        fetchJson(ad);
        // Overwrites any earlier id on every load; if the spec has none, getAdIdentifier below
        // falls back to the regex path.
        cachedId = adSpec.findId(getMediationSdk(), getAdSdk());
        if (ad != null) {
            getAdIdentifier(ad);
        }
    }

    @Override
    public void releaseResources() {
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            adRef.clear();
        }
        cachedId = null;
        jsonId = null;
        adSpec.release();
        adSpec = null;
        fetching.set(false);
    }

    public final void fetchJson(Object adObj) {
        if (!TextUtils.isEmpty(jsonId)) {
            return;
        }
        if (fetching.get()) {
            return;
        }
        fetching.set(true);
        // The first attempt reads the weakly held ad and the ADMOB_BANNER_JSON key; only if it
        // yields null is the passed-in object tried with the second key.
        JSONObject json = JsonExtractor.extract(
                AdJsonKey.ADMOB_BANNER_JSON,
                adRef.get(),
                configProvider.getTagConfig().getMe(),
                configProvider.getTagConfig().getKeys(),
                configProvider.getTagConfig().getActualMd(adSpec.getMediationSdk(), AdFormat.BANNER)
        );
        if (json == null) {
            json = JsonExtractor.extract(
                    AdJsonKey.ADMOB_BANNER_JSON_2,
                    adObj,
                    configProvider.getTagConfig().getMe(),
                    configProvider.getTagConfig().getKeys(),
                    configProvider.getTagConfig().getActualMd(adSpec.getMediationSdk(), AdFormat.BANNER)
            );
        }
        if (json != null) {
            // The null fallback leaves jsonId null when the JSON lacks the configured key.
            jsonId = json.optString(configProvider.getTagConfig().getValue(), null);
        }
        fetching.set(false);
    }

    @Override
    public String getAdIdentifier(Object ad) {
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        String text = configProvider.extractData(ad, getMediationSdk(), AdFormat.BANNER);
        if (text != null) {
            cachedId = extractId(text);
        }
        return cachedId;
    }

    public final String extractId(String adInfo) {
        // The pattern is compiled from config on every call. For example, a first match of
        // "id=abc" splits into ["id", "abc"] and "abc" is returned.
        Matcher matcher = Pattern.compile(configProvider.getRegexConfig().getReg()).matcher(adInfo);
        if (matcher.find() && matcher.group(0) != null) {
            return matcher.group(0).split("=", -1)[1];
        }
        return null;
    }
}
