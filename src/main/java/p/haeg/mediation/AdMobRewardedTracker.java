package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * AdMob rewarded tracker. Tag and identifier are read from the ad object through the GAM request
 * config and cached until the next load.
 */
public class AdMobRewardedTracker extends AdTrackerBase {
    public final AdSpec adUnit;
    public String cachedUrl;
    public String cachedValue;
    public final GamAdRequest adConfig;
    public AdJsonKey adInfoType;

    public AdMobRewardedTracker(Object obj, AdSpec adUnit, GamAdRequest adConfig, AdJsonKey adInfoType) {
        setAdReference(new WeakReference<Object>(obj));
        this.adUnit = adUnit;
        this.adConfig = adConfig;
        this.adInfoType = adInfoType;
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
        // Only a non-empty value is served from the cache. A null or empty value is looked up
        // again on each call.
        if (!TextUtils.isEmpty(this.cachedValue)) {
            return this.cachedValue;
        }
        JSONObject tagJson = JsonExtractor.extract(this.adInfoType, getAdObject(), this.adConfig.getTagConfig().getMe(), this.adConfig.getTagConfig().getKeys(), this.adConfig.getTagConfig().getActualMd(this.adUnit.getMediationSdk(), AdFormat.REWARDED));
        if (tagJson == null) {
            return null;
        }
        String value = tagJson.optString(this.adConfig.getTagConfig().getValue(), null);
        this.cachedValue = value;
        return value;
    }

    @Override
    public AdDataSource getDataSource() {
        return null;
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        this.cachedUrl = null;
        this.cachedValue = null;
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
    public void onAdLoaded(Object obj) {
        // Drops the previous ad's cached values and reads the new tag at once.
        this.cachedUrl = null;
        this.cachedValue = null;
        getTag();
    }

    @Override
    public String getAdIdentifier(Object obj) {
        // A null extraction leaves cachedUrl unchanged.
        if (!TextUtils.isEmpty(this.cachedUrl)) {
            return this.cachedUrl;
        }
        String data = this.adConfig.extractData(obj, getMediationSdk(), AdFormat.REWARDED);
        if (data != null) {
            this.cachedUrl = extractMatch(data);
        }
        return this.cachedUrl;
    }

    // Returns the value after "=" in the first match of the configured pattern
    public final String extractMatch(String str) {
        // For a match "k=v1=v2", only "v1" is returned. The pattern is compiled again on each
        // call.
        Matcher matcher = Pattern.compile(this.adConfig.getRegexConfig().getReg()).matcher(str);
        if (!matcher.find() || matcher.group(0) == null) {
            return null;
        }
        return matcher.group(0).split("=", -1)[1];
    }
}
