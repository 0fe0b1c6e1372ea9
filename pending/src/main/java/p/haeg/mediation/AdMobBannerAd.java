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

public class AdMobBannerAd extends BaseBannerTracker {

    public final WeakReference<Object> adRef;
    public AdSpec adSpec;
    public final ConfigProvider configProvider;

    public String jsonId;
    public String cachedId;

    public AtomicBoolean fetching;

    public AdMobBannerAd(Object ad, AdSpec adSpec, ConfigProvider configProvider) {
        this.adRef = new WeakReference<>(ad);
        this.adSpec = adSpec;
        this.configProvider = configProvider;
        setup();
        fetching = new AtomicBoolean(false);
    }

    @Override
    public String getSignature() {
        return jsonId;
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.ADMOB;
    }

    @Override
    public AdSdk getNetwork() {
        return adSpec.getSdk();
    }

    @Override
    public String getAdUnitId() {
        return adSpec.getAdUnitId();
    }

    @Override
    public String getPlacement() {
        return adSpec.getPlacement();
    }

    @Override
    public AdDataSource getHolder() {
        return null;
    }

    @Override
    public ViewGroup getContainer() {
        return adSpec.getView() instanceof ViewGroup ? (ViewGroup) adSpec.getView() : null;
    }

    @Override
    public FormatConfig getAdConfig() {
        return adSpec.getConfig(AdFormat.BANNER);
    }

    @Override
    public void onActivityAttached(Activity activity) {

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
        jsonId = null;
        fetchJson(ad);
        cachedId = adSpec.findId(getNetwork(), getSdk());
        if (ad != null) {
            resolveId(ad);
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
        JSONObject json = JsonFetcher.fetch(
                AdJsonKey.ADMOB_BANNER_JSON,
                adRef.get(),
                configProvider.getDetails().getMe(),
                configProvider.getDetails().getKeys(),
                configProvider.getDetails().getActualMd(adSpec.getSdk(), AdFormat.BANNER)
        );
        if (json == null) {
            json = JsonFetcher.fetch(
                    AdJsonKey.ADMOB_BANNER_JSON_2,
                    adObj,
                    configProvider.getDetails().getMe(),
                    configProvider.getDetails().getKeys(),
                    configProvider.getDetails().getActualMd(adSpec.getSdk(), AdFormat.BANNER)
            );
        }
        if (json != null) {
            jsonId = json.optString(configProvider.getDetails().getValue(), null);
        }
        fetching.set(false);
    }

    @Override
    public String resolveId(Object ad) {
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        String text = configProvider.findValue(ad, getNetwork(), AdFormat.BANNER);
        if (text != null) {
            cachedId = extractId(text);
        }
        return cachedId;
    }

    public final String extractId(String adInfo) {
        Matcher matcher = Pattern.compile(configProvider.getRegexDetails().getReg()).matcher(adInfo);
        if (matcher.find() && matcher.group(0) != null) {
            return matcher.group(0).split("=")[1];
        }
        return null;
    }
}
