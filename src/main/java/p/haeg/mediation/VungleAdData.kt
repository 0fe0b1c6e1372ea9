/*
 * Collects creative details from a Vungle ad once, through collectData, and exposes them through
 * the BaseAdAdapter getters. collectData reads the creative id and the internal AdPayload, and
 * treats the ad as video when the payload carries a video URL. For video it fills data with a
 * video JSON; otherwise it fills data with a native JSON for native ads, or fills html with the
 * decoded markup. The getters only return these stored fields, so they are empty or null until
 * collectData succeeds.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.internal.model.AdPayload
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Vungle-specific implementation of [BaseAdAdapter].
 *
 * Responsibilities:
 *  - Extract creative details (creativeId, content type, HTML or video data) from
 *    Vungle [BaseAd] / [NativeAd] objects.
 *  - Detect whether the ad is a video or HTML-based creative.
 *  - Build a normalized [JSONObject] representing payload data for video or native formats.
 */
internal class VungleAdData(
    private val adFormat: AdFormat
) : BaseAdAdapter<Any?>() {

    /**
     * Doubles as the run-once marker: collectData returns early once it is non-blank.
     */
    private var creativeId: String = ""
    var adUnitId: String? = null
        private set
    private var html: String? = null
    /**
     * Stays UNKNOWN until collectData reaches the video check.
     */
    private var creativeType: AdCreativeType = AdCreativeType.UNKNOWN
    private var data: JSONObject? = null

    override fun getAdType(): AdCreativeType = this.creativeType

    override fun getCreativeId(): String? = this.creativeId

    /**
     * Banner and other formats map to null.
     */
    override fun getAdFormat(): NativeFormat? {
        return when (this.adFormat) {
            AdFormat.NATIVE -> NativeFormat.NATIVE_AD
            AdFormat.INTERSTITIAL -> NativeFormat.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED -> NativeFormat.REWARDED_AD_JSON
            else -> null
        }
    }

    override fun getAdMarkup(): String? = this.html

    /**
     * Creative id, unit id and type are kept, so a later collectData call still returns early.
     */
    override fun clear() {
        this.html = null
        this.data = null
    }

    override fun getData(): JSONObject? = data

    fun isVideo(): Boolean = creativeType == AdCreativeType.VIDEO

    override fun reset() { }

    override fun collectData(adObject: WeakReference<Any?>) {
        if (this.creativeId.isNotBlank()) return
        // Stops before touching Vungle types when the SDK class is not on the classpath.
        if (!ClassChecker.isClassAvailable("com.vungle.ads.BaseAd")) return
        if (adObject.get() == null) return
        try {
            var bodyVideoUrl: String? = null
            // An object that is not a BaseAd leaves creativeId empty, so collectData runs again on
            // the next call.
            val adBase = adObject.get() as? BaseAd
            this.creativeId = adBase?.creativeId ?: ""
            val adPayload = adBase?.let { getAdPayloadSafely(it) }
            this.adUnitId = adPayload?.adUnit()?.id
            bodyVideoUrl = getVideoUrlFromNormalData(adPayload)
            // Example: a payload with ORIGINAL_VIDEO_URL or MAIN_STREAM set is VIDEO. With neither
            // set it is NORMAL, and the same holds when there is no payload at all.
            this.creativeType = if (bodyVideoUrl.isNullOrBlank()) AdCreativeType.NORMAL else AdCreativeType.VIDEO
            if (this.creativeType == AdCreativeType.VIDEO) {
                buildVideoData(adPayload, bodyVideoUrl)
            } else {
                when (this.adFormat) {
                    AdFormat.NATIVE -> buildNativeData(adObject.get(), adPayload)
                    else -> extractHtml(adPayload)
                }

            }
        } catch (e: Exception) {
            // Any failure is logged, and fields already set before it stay in place.
            Logger.logException(e)
        }
    }

    private fun buildVideoData(adPayload: AdPayload?, videoUrl: String?) {
        if (adPayload == null) return
        val adUnit = adPayload.adUnit() ?: return

        // The landing page falls back from the CTA button URL to callToActionUrl, then to a Play
        // Store URL built from the app store id.
        val ctaUrl = adUnit.templateSettings?.normalReplacements?.get(ADUNIT_CTA_BUTTON_URL) as? String
        val landingPage = ctaUrl?.takeIf { it.isNotBlank() } ?: adUnit.callToActionUrl?.takeIf { it.isNotBlank() } ?: run {
            val appStoreId = adUnit.templateSettings?.normalReplacements?.get(ADUNIT_APP_STORE_ID) as? String
            getPlayStoreUrl(appStoreId)
        }
        val cacheable = adUnit.templateSettings?.cacheableReplacements
        val iconUrl = (cacheable?.get(ADUNIT_APP_ICON) as? AdPayload.CacheableReplacement)?.url
        // Every tracker URL of every tpat event is flattened into one array.
        val trackClicksArray = JSONArray().apply {
            adUnit.tpat?.values?.flatten()?.forEach { put(it) }
        }
        val appDescription = adUnit.templateSettings?.normalReplacements?.get(ADUNIT_APP_LONG_DESCRIPTION) as? String

        // org.json drops a key whose value is null, so missing fields are simply absent from data.
        data = JSONObject().apply {
            put("landingPage", landingPage)
            put("videoUrl", videoUrl)
            put("iconUrl", iconUrl)
            put("description", appDescription)
            put("trackers", trackClicksArray)
        }
    }


    /**
     * ORIGINAL_VIDEO_URL wins over MAIN_STREAM. Blank values are skipped, and a missing payload
     * yields null.
     */
    private fun getVideoUrlFromNormalData(adPayload: AdPayload?): String? {
        val fields = listOf(ADUNIT_ORIGINAL_VIDEO_URL, ADUNIT_MAIN_STREAM)
        fields.forEach { field ->
            val value = adPayload?.adUnit()?.templateSettings?.normalReplacements?.get(field) as? String
            if (!value.isNullOrBlank()) {
                return value
            }
        }
        return null
    }

    private fun extractHtml(adPayload: AdPayload?) {
        if (adPayload == null) return
        // Only the exact string true selects the compressed EC_HTML entry. Otherwise ADM_HTML is
        // decoded when non-blank, and html keeps its earlier value when ADM_HTML is blank.
        val isCompressed = adPayload.getMRAIDArgsInMap()[HTML_COMPRESS_FLAG] as? String
        if (isCompressed == HTML_TRUE) {
            val compressedHtml = adPayload.getMRAIDArgsInMap()[ORIGINAL_HTML_DATA] as String?
            this.html = ClassChecker.decompressHtml(compressedHtml)
        } else {

            val adMarkup = (adPayload.getMRAIDArgsInMap()[AD_MARKUP] as? String)
            if (!adMarkup.isNullOrBlank()) {
                this.html = ClassChecker.decodeHtml(adMarkup)
            }
        }
    }

    /**
     * Builds data only when the object is a NativeAd. Unlike the video path, the landing page has
     * no Play Store fallback, and image_link is added only when there is an icon URL.
     */
    private fun buildNativeData(adObject: Any?, adPayload: AdPayload?) {
        val adUnit = adPayload?.adUnit()
        val cacheableMap = adUnit?.templateSettings?.cacheableReplacements
        val imgData = cacheableMap?.get(ADUNIT_APP_ICON)
        val nativeUrl = (imgData as? AdPayload.CacheableReplacement)?.url
        val nativeAd = adObject as? NativeAd

        if (nativeAd != null) {
            val ctaUrl = adUnit?.templateSettings?.normalReplacements?.get(ADUNIT_CTA_BUTTON_URL) as? String
            val landingPage = ctaUrl?.takeIf { it.isNotBlank() } ?: adUnit?.callToActionUrl
            val body = nativeAd.adBodyText
            val title = nativeAd.adTitle

            data = JSONObject().apply {
                put("landingPage", landingPage)
                put("description", body)
                put("title", title)
                if (nativeUrl != null)
                    put("image_link", nativeUrl)
            }
        }
    }

    /**
     * Null when the ad has no internal object or that object has no advertisement.
     */
    private fun getAdPayloadSafely(adBase: BaseAd): AdPayload? {
        val adInternal = adBase.getAdInternal()
        return adInternal?.advertisement
    }

    companion object {
        private const val ADUNIT_ORIGINAL_VIDEO_URL = "ORIGINAL_VIDEO_URL"
        private const val ADUNIT_MAIN_STREAM = "MAIN_STREAM"
        private const val ADUNIT_CTA_BUTTON_URL = "CTA_BUTTON_URL"
        private const val ADUNIT_APP_ICON = "APP_ICON"
        private const val ADUNIT_APP_STORE_ID = "APP_STORE_ID"
        private const val ADUNIT_APP_LONG_DESCRIPTION = "APP_LONG_DESCRIPTION"
        private const val AD_MARKUP = "ADM_HTML"
        private const val HTML_COMPRESS_FLAG = "EC_HTML_COMPRESS"
        private const val ORIGINAL_HTML_DATA = "EC_HTML"
        private const val HTML_TRUE = "true"
    }
}
