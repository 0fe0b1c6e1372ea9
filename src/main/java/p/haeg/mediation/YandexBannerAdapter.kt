/*
 * Reads creative data from a Yandex BannerAdView. It first tries structure data parsed into flat
 * native JSON, which marks the ad NORMAL with the native-banner format, and falls back to raw
 * MRAID markup, which marks it MRAID. cachedData doubles as the "already collected" flag. reset
 * clears all three fields so data can be collected again.
 */
package p.haeg.mediation

import com.yandex.mobile.ads.banner.BannerAdView
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class YandexBannerAdapter(private val config: YandexConfig?) : BaseAdAdapter<Any>() {

    /**
     * Holds the parsed JSONObject for native ads, or Unit for MRAID, so getData returns Unit in
     * the MRAID case.
     */
    private var cachedData: Any? = null
    private var adMarkup: String = ""
    private var adType: AdCreativeType = AdCreativeType.UNKNOWN

    override fun getAdType(): AdCreativeType = adType

    override fun getAdMarkup(): String = adMarkup

    override fun getAdFormat(): NativeFormat? {
        return if (adType == AdCreativeType.NORMAL) NativeFormat.NATIVE_BANNER_AD else null
    }

    override fun reset() {
        cachedData = null
        adMarkup = ""
        adType = AdCreativeType.UNKNOWN
    }

    override fun getData(): Any? = cachedData

    override fun clear() {

    }

    fun isMraid() = adType == AdCreativeType.MRAID

    override fun collectData(adView: WeakReference<Any>) {
        // Collected data is kept until reset. A missing class or a view that is not a BannerAdView
        // leaves everything unset.
        if (cachedData != null) return
        if (!ClassChecker.isClassAvailable("com.yandex.mobile.ads.banner.BannerAdView")) return
        val yandexBanner = adView.get() as? BannerAdView ?: return

        config?.structureDetails?.let { nativeDetails ->
            ViewDataReader.read<String>(
                reflectionId = AdJsonKey.YANDEX_BANNER_STRUCTURE_DATA,
                ad = yandexBanner,
                key = nativeDetails.getKey(),
                methodOffset = nativeDetails.getMd()
            )?.value?.let { parseNativeJson(it) }?.let {
                adType = AdCreativeType.NORMAL
                cachedData = it

            }
        }

        // The MRAID read runs only when the structure path gave nothing, e.g. no structure details
        // or no first ad.
        if (cachedData == null) {
            config?.dataDetails?.let { nativeDetails ->
                // Unit only marks that MRAID data was found
                cachedData = ViewDataReader.read<String>(
                    reflectionId = AdJsonKey.YANDEX_BANNER_DATA,
                    ad = yandexBanner,
                    key = nativeDetails.getKey(),
                    methodOffset = nativeDetails.getMd()
                )?.value?.let {
                    adType = AdCreativeType.MRAID
                    adMarkup = it
                    Unit
                }

            }
        }

    }

    /**
     * Maps native.ads[0] to flat keys: body becomes description, title stays title, and media
     * becomes image, imageW and imageH, plus landing_page from link.url. Asset names it does not
     * know are skipped, and a repeated name overwrites the earlier one. For example, a title asset
     * "Hi" with link url "u" gives {"title":"Hi","landing_page":"u"}.
     */
    private fun parseNativeJson(jsonString: String): JSONObject? {
        val originalJson = JSONObject(jsonString)
        val nativeObj = originalJson.optJSONObject("native")
        val adsArray = nativeObj?.optJSONArray("ads")
        // A missing native object, ads array or first ad returns null, which sends collectData to
        // the MRAID fallback.
        val firstAd = adsArray?.optJSONObject(0) ?: return null
        val assets = firstAd.optJSONArray("assets")
        return JSONObject().apply {
            assets?.let {
                for (i in 0 until it.length()) {
                    val asset = it.optJSONObject(i)
                    when (asset?.optString("name")) {
                        "body" -> put("description", asset.getString("value"))
                        "title" -> put("title", asset.getString("value"))
                        "media" -> {
                            val image =
                                asset.optJSONObject("value")?.optJSONObject("image")
                            image?.let {
                                put("image", it.optString("url"))
                                // opt returns the raw value, and an absent width or height leaves
                                // that key out.
                                put("imageW", it.opt("w"))
                                put("imageH", it.opt("h"))
                            }
                        }
                    }
                }
            }
            val link = firstAd.optJSONObject("link")
            put("landing_page", link?.optString("url"))
        }
    }

}
