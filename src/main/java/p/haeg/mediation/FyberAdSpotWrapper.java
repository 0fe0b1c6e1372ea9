/*
 * Pulls creative details out of the Fyber Inneractive SDK by reflection. collectData finds the
 * SDK's map of ad spots and picks the first spot that is usable for this format and placement.
 * parseMetadata then reads the creative id, advertiser domain, ad type and video flag from the
 * spot's metadata map, or from an XML response. parseVideoOrMraid finally extracts either a video
 * URL or MRAID markup, depending on those flags. Results stay in the public fields until reset,
 * and collectData does nothing while a spot is held.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.ui.IAmraidWebViewController;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FyberAdSpotWrapper implements AdDataSource<Object> {

    public final FyberConfig config;
    public final AdSdk sdk;
    public final AdFormat adFormat;
    public final String placementId;
    public final FyberReflectionKeys reflectionKeys;
    /**
     * Set by collectData to the chosen spot; while non-null it blocks further collection until
     * reset.
     */
    public InneractiveAdSpot adSpot;
    /**
     * Metadata map read from the spot, also returned by getData.
     */
    public Map<String, String> responseData;
    public String creativeId;
    public String advertiserDomain;
    public String markup;
    public String videoUrl;
    public boolean isVideo;
    public FyberAdSpotWrapper.AdType adType;
    /**
     * True when the spot had no metadata map but had an XML response; parseVideoOrMraid then
     * returns at once, because parseMetadata has already set markup or videoUrl.
     */
    public boolean isXmlResponse = false;

    public FyberAdSpotWrapper(
            FyberConfig config,
            AdSdk sdk,
            AdFormat adFormat,
            String placementId,
            FyberReflectionKeys reflectionKeys
    ) {
        this.config = config;
        this.sdk = sdk;
        this.adFormat = adFormat;
        this.placementId = placementId;
        this.reflectionKeys = reflectionKeys;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getAdvertiserDomain() {
        return advertiserDomain;
    }

    public InneractiveAdSpot getAdSpot() {
        return adSpot;
    }

    public String getMarkup() {
        return markup;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Both signals must agree: a content type containing "video" with ad type code 4 (MRAID) still
     * gives false.
     */
    public boolean isVideoAd() {
        return isVideo && adType == AdType.VIDEO;
    }

    @Override
    public Object getData() {
        return responseData;
    }

    @Override
    public void collectData(WeakReference<Object> adRef) {
        if (adSpot != null) return;
        // Proceeds only when all four SDK classes are present, so builds without the Fyber SDK
        // skip collection.
        if (ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdSpotManager")
                && ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdSpot")
                && ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.external.ImpressionData")
                && ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController")) {
            Map spotsMap = ReflectionFinder.find(reflectionKeys.getSpotsMapKey(), Map.class, InneractiveAdSpotManager.get(), 50);
            if (spotsMap == null) return;
            // Flags are cleared for each collection, and adType starts as MRAID, which stays in
            // place when the metadata has no usable type code.
            isVideo = false;
            isXmlResponse = false;
            adType = AdType.MRAID;

            Set<Map.Entry<Object, InneractiveAdSpot>> entrySet = spotsMap.entrySet();
            for (Map.Entry<Object, InneractiveAdSpot> entry : entrySet) {
                // The first spot in map iteration order that passes isSpotAvailable wins, and the
                // loop stops there.
                if (entry.getValue() != null && isSpotAvailable(entry.getValue())) {
                    adSpot = entry.getValue();
                    // parseMetadata must run first, because it sets isVideo, adType and
                    // isXmlResponse, which parseVideoOrMraid reads.
                    parseMetadata(adSpot);
                    parseVideoOrMraid(adSpot);
                    break;
                }
            }
        }
    }

    /**
     * A spot counts as ready when the SDK reports isReady and markup tied to this placement can be
     * found in it.
     */
    public final boolean isSpotReady(InneractiveAdSpot value) {
        ExtractResult<String> adMarkup = null;
        try {
            adMarkup = parseAdMarkup(value.getAdContent());
        } catch (Throwable e) {
            Logger.logException(e);
            try {
                // This fallback searches the spot itself, and only when reading getAdContent
                // threw; a null result without an exception is not retried.
                adMarkup = parseAdMarkup(value);
            } catch (Throwable ex) {}
        }
        return value.isReady() && adMarkup != null;
    }

    public final ExtractResult<String> parseAdMarkup(Object value) {
        // Searches the object graph for a string linked to placementId, up to the depth configured
        // for this SDK and format.
        return ValueExtractor.searchString(value, placementId, config.getPlacementDetails().getActualMd(sdk, adFormat));
    }

    public final void parseVideoOrMraid(Object adObject) {
        if (isXmlResponse) return;
        // Video path: tries the primary video URL key first; if that finds nothing, it tries the
        // fallback key with its own config details.
        if (isVideo && adType == AdType.VIDEO) {
            ExtractResult<String> videoUrl = ValueExtractor.extractString(reflectionKeys.getVideoUrlKey(), adObject, config
                    .getVideoUrlDetails().getKey(), false, config.getVideoUrlDetails().getMl(), config.getVideoUrlDetails().getActualMd(sdk, adFormat));
            if (videoUrl == null) {
                videoUrl = ValueExtractor.extractString(reflectionKeys.getVideoUrlFallbackKey(), adObject, config
                        .getVideoUrlFallbackDetails().getKey(), false, config.getVideoUrlFallbackDetails().getMl(), config.getVideoUrlFallbackDetails().getActualMd(sdk, adFormat));
            }
            if (videoUrl != null) {
                this.videoUrl = videoUrl.getString();
            }
        } else {
            // Narrows the search to the MRAID web view controller found one level inside the spot
            // when that class exists; otherwise the spot itself is searched.
            if (ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.ui.IAmraidWebViewController")) {
                adObject = ReflectionFinder.find(IAmraidWebViewController.class, adObject, 1);
            }
            RefStringConfigAdNetworksDetails mraid = config.getMraidDetails();
            ExtractResult<String> mraidMarkup = ValueExtractor.extractString(reflectionKeys.getMraidKey(), adObject, mraid.getKey(), false, mraid.getMl(), mraid.getMd());
            if (mraidMarkup != null) {
                this.markup = mraidMarkup.getString();
            }
        }
    }

    public final void parseMetadata(Object value) {
        // Looks up the metadata object near the creative id key; only a Map result is used.
        ExtractResult requestMap = ValueExtractor.extract(reflectionKeys.getMetadataKey(), value, config
                .getCreativeIdDetails().getKey(), config.getMetadataDetails().getMd());
        if (requestMap != null) {
            if (requestMap.getValue() instanceof Map) {

                responseData = (Map<String, String>) requestMap.getValue();

                // Each field is looked up under the configured key first and then under its
                // lower-case form.
                creativeId = responseData.get(config.getCreativeIdDetails().getKey());
                if (creativeId == null) {
                    creativeId = responseData.get(config.getCreativeIdDetails().getKey().toLowerCase(Locale.US));
                    if (creativeId != null) {
                        // Unwraps crid tags, for example "<crid>abc</crid>" gives start 6 and end
                        // 9, so "abc". If the closing tag is missing, the rest of the string after
                        // the opening tag is kept. This happens only on the lower-case key lookup.
                        if (creativeId.contains("<crid>")) {
                            int start = creativeId.indexOf("<crid>") + "<crid>".length();
                            int end = creativeId.indexOf("</crid>", start);
                            creativeId = end < 0 ? creativeId.substring(start) : creativeId.substring(start, end);
                        }
                    }
                }

                advertiserDomain = responseData.get(config.getAdvertiserDomainDetails().getKey());
                if (advertiserDomain == null) {
                    advertiserDomain = responseData.get(config
                            .getAdvertiserDomainDetails().getKey().toLowerCase(Locale.US));
                }

                String adTypeCode = responseData.get(config.getAdTypeDetails().getKey());
                if (adTypeCode == null) {
                    adTypeCode = responseData.get(config.getAdTypeDetails().getKey().toLowerCase(Locale.US));
                }
                if (adTypeCode != null) {
                    try {
                        // A code of 8 gives VIDEO and 4 gives MRAID, while any other number gives
                        // UNKNOWN. A non-numeric code is logged and leaves adType unchanged.
                        adType = AdType.fromCode(Integer.parseInt(adTypeCode));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                // The video flag, once set, is not recomputed; otherwise it becomes true when the
                // content type contains "video", ignoring case.
                if (!isVideo) {
                    String contentType = responseData.get(config.getContentTypeDetails().getKey());
                    if (contentType == null) {
                        contentType = responseData.get(config.getContentTypeDetails().getKey().toLowerCase(Locale.US));
                    }
                    isVideo = !TextUtils.isEmpty(contentType) && contentType.toLowerCase(Locale.US)
                            .contains("video");
                }
            }
        } else {
            // With no metadata map, the code searches up to two levels deep for an XML response
            // string containing "tns:Response".
            ExtractResult<String> xmlRequestString = ValueExtractor.searchString(value, "tns:Response", 2);
            if (xmlRequestString != null && xmlRequestString.getString() != null) {
                String xmlResponse = xmlRequestString.getString();
                isXmlResponse = true;
                // An XML response that mentions mraid.js yields MRAID markup; any other XML is
                // stored whole as videoUrl and marks the ad as video.
                if (xmlResponse.indexOf("mraid.js") > -1) {
                    this.markup = XmlMarkupParser.extractMarkup(xmlResponse);
                } else {
                    this.videoUrl = xmlRequestString.getString();
                    isVideo = true;
                    adType = AdType.VIDEO;
                }
            }
        }
        // When metadata gave no creative id, it is taken from an ImpressionData object found
        // within two levels of the spot.
        if (TextUtils.isEmpty(creativeId)) {
            ImpressionData impressionData = ReflectionFinder.find(ImpressionData.class, value, 2);
            if (impressionData != null) {
                creativeId = impressionData.getCreativeId();
            }
        }
    }

    public final boolean isSpotAvailable(InneractiveAdSpot spot) {
        // Interstitial and rewarded spots need a fullscreen controller that reports itself
        // available and in which placementId can be located; other formats fall back to
        // isSpotReady.
        if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
            InneractiveFullscreenUnitController unitController = ReflectionFinder.find(reflectionKeys
                    .getFullscreenControllerKey(), InneractiveFullscreenUnitController.class, spot, config
                    .getFullscreenControllerDetails().getActualMd(sdk, adFormat));
            return unitController != null &&
                    unitController.isAvailable() &&
                    ValueExtractor.extract(reflectionKeys.getPlacementKey(), unitController, placementId, config
                            .getPlacementDetails().getActualMd(sdk, adFormat)) != null;
        }
        return isSpotReady(spot);
    }

    @Override
    public void updateConfig() {

    }

    /**
     * adType is not cleared here; collectData resets it to MRAID before the next parse.
     */
    public void reset() {
        adSpot = null;
        responseData = null;
        creativeId = null;
        advertiserDomain = null;
        markup = null;
        videoUrl = null;
        isVideo = false;
        isXmlResponse = false;
    }

    public enum AdType {

        MRAID(4),
        VIDEO(8),
        UNKNOWN(0);

        public final int code;

        AdType(int code) {
            this.code = code;
        }

        /**
         * Scans the three constants in order; an unmatched code returns UNKNOWN, never null.
         */
        public static AdType fromCode(int code) {
            for (AdType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
