/*
 * Tracks an AdMob rewarded ad, held through a weak reference, and answers unit id, mediation and
 * format questions from its AdSpec. It also derives a tag and an ad identifier through
 * config-driven extraction. Both derived values are cached: onAdLoaded clears the caches and reads
 * the tag again, and releaseResources clears them and releases the AdSpec. The identifier is a
 * string that the request config extracts from the ad, cut down by the config's regular
 * expression.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdMobRewardedTracker extends AdTrackerBase {
    public final AdSpec adUnit;
    public String cachedId;
    public String cachedTag;
    public final GamAdRequest adConfig;
    public AdJsonKey jsonKey;

    public AdMobRewardedTracker(Object ad, AdSpec adUnit, GamAdRequest adConfig, AdJsonKey jsonKey) {
        setAdReference(new WeakReference<Object>(ad));
        this.adUnit = adUnit;
        this.adConfig = adConfig;
        this.jsonKey = jsonKey;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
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
    public FormatDetails getFormatDetails() {
        return this.adUnit.getFormatDetails(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediationSdk() {
        return this.adUnit.getMediationSdk();
    }

    @Override
    public String getTag() {
        if (!TextUtils.isEmpty(this.cachedTag)) {
            return this.cachedTag;
        }
        // The tag JSON is found inside the tracked ad object using the tag config, resolved for
        // the mediation SDK and the rewarded format; the tag is then read under the key the config
        // names.
        JSONObject tagJson = JsonExtractor.extract(this.jsonKey, getAdObject(), this.adConfig.getTagConfig().getMe(), this.adConfig.getTagConfig().getKeys(), this.adConfig.getTagConfig().getActualMd(this.adUnit.getMediationSdk(), AdFormat.REWARDED));
        if (tagJson == null) {
            return null;
        }
        String value = tagJson.optString(this.adConfig.getTagConfig().getValue(), null);
        // A null or empty value is cached but fails the emptiness check above, so the next call
        // extracts again.
        this.cachedTag = value;
        return value;
    }

    @Override
    public AdDataSource getDataSource() {
        return null;
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        this.cachedId = null;
        this.cachedTag = null;
        this.adUnit.release();
    }

    @Override
    public void updateConfig() {
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Clearing both caches before getTag forces a fresh tag for the newly loaded ad; cachedId
        // is refilled lazily by getAdIdentifier.
        this.cachedId = null;
        this.cachedTag = null;
        getTag();
    }

    @Override
    public String getAdIdentifier(Object ad) {
        // A null extraction leaves cachedId unchanged.
        if (!TextUtils.isEmpty(this.cachedId)) {
            return this.cachedId;
        }
        // The raw string comes from the request config for the mediation SDK and rewarded format
        // before the regex narrows it.
        String data = this.adConfig.extractData(ad, getMediationSdk(), AdFormat.REWARDED);
        if (data != null) {
            this.cachedId = extractMatch(data);
        }
        return this.cachedId;
    }

    // Returns the value after "=" in the first match of the configured pattern
    public final String extractMatch(String adInfo) {
        // The pattern is compiled on every call from the current regex config.
        Matcher matcher = Pattern.compile(this.adConfig.getRegexConfig().getReg()).matcher(adInfo);
        if (!matcher.find() || matcher.group(0) == null) {
            return null;
        }
        // Example: a pattern matching "id=abc123" gives group(0) "id=abc123", and the split
        // returns "abc123". With "a=b=c" only "b" is returned.
        return matcher.group(0).split("=", -1)[1];
    }
}
