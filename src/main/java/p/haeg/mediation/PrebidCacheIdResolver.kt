/*
 * Decides whether a loaded ad's cache id comes from a prebid bid and, if so, returns a controller
 * factory for its format. Prebid config for the mediation SDK and format is read once, at
 * construction. extractCacheId then checks that prebid data exists and that prebid is enabled. It
 * gathers the hb_* cache-id map, strips the Prebid_ prefix from its values and looks for them
 * inside the ad's cache id.
 */
package p.haeg.mediation

import android.util.ArrayMap
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidCacheIdResolver(private val adNetworkParams: AdNetworkParams) : AdLoaderFactory {

    /**
     * Null when the network config is not a PlayerConfigSource; the lookups below then pass null
     * or 0 as their md values.
     */
    private var prebidConfig: PrebidBidderInfo? = null

    init {
        loadPrebidConfig()
    }

    private fun hasPrebidData() =
        PrebidObjectProvider.getPrebidObjectFromParams(adNetworkParams) != null

    private fun isPrebidNotEnabled() =
        !ConfigManager.getInstance().isEnabled(AdSdk.PREBID, adNetworkParams.adSpec.adFormat)

    private fun loadPrebidConfig() {
        val config = ConfigManager.getInstance().sdkConfig.getAdNetworkConfig(adNetworkParams.adSpec.mediationSdk, adNetworkParams.adSpec.adFormat)
        prebidConfig = (config as? PlayerConfigSource)?.getPrebidConfig()
    }

    /**
     * Reads native-string values for key from the ad object and returns the first one starting
     * with http, or null.
     */
    private fun findPrebidValue(key: String): String? {
        val results = ValueExtractor.readStringOrEmpty(
            AdJsonKey.GAM_PREBID_NATIVE_STRING,
            adNetworkParams.adObject,
            key,
            null,
            prebidConfig?.nativeString?.md
        )
        return results.firstOrNull { it.getString().startsWith("http") }?.getString()
    }

    /**
     * Tries the keys already in the map first, then the remaining predefined keys, and returns the
     * first non-blank http value. For example, with keysMap {hb_uuid=...}, hb_uuid is tried before
     * hb_cache_id_local and hb_cache_id.
     */
    private fun findCacheIdInMap(prebidIdMap: Map<String, String>): String? {
        // Check entries already found in prebidData
        for (key in prebidIdMap.keys) {
            findPrebidValue(key)?.takeIf { it.isNotBlank() }?.let { return it }
        }
        
        // Check predefined keys that were not found in prebidData
        val missingKeys = cacheIdKeys.filter { !prebidIdMap.containsKey(it) }
        
        for (key in missingKeys) {
            findPrebidValue(key)?.takeIf { it.isNotBlank() }?.let { return it }
        }
        
        return null
    }

    /**
     * Returns the first non-empty map found under the cache-id keys in preference order. When none
     * is found it returns an empty map, so callers need no null check.
     */
    private fun getPrebidData(): ArrayMap<*, *> {
        val prebidObject = PrebidObjectProvider.getPrebidObjectFromParams(adNetworkParams)

        if (prebidObject != null) {
            // Try each cache id key and return the first non-empty result
            for (cacheIdKey in cacheIdKeys) {
                val result = findPrebidMap(prebidObject, cacheIdKey)
                if (!result.isNullOrEmpty()) {
                    return result
                }
            }
        }

        return ArrayMap<Any, Any>()
    }

    /**
     * Failures are logged and treated as no map, so getPrebidData moves on to the next key.
     */
    private fun findPrebidMap(prebidData: Any?, key: String): ArrayMap<*, *>? = try {
        ValueExtractor.extract<Any>(
            AdJsonKey.UNCACHEABLE,
            prebidData,
            key,
            prebidConfig?.prebidMap?.md ?: 0
        )?.let { it.getData() as? ArrayMap<*, *> }
    } catch (e: Exception) {
        Logger.logException(e)
        null
    }

    override fun extractCacheId(metaDataExtractor: AdDataSource<*>?): AdControllerFactory? {
        if (!hasPrebidData() || isPrebidNotEnabled())
            return null

        // fetch all prebid data and create a map with all prebid related keys and their values
        val prebidIdMap = getPrebidData()

        val keysMap = mutableMapOf<String, String>()
        cacheIdKeys.forEach { key ->
            val value = prebidIdMap[key] as? String

            // Example: Prebid_abc123 becomes abc123. Blank or missing values are left out of
            // keysMap.
            val cleanValue = value?.removePrefix("Prebid_")?.takeIf { it.isNotBlank() }
            cleanValue?.let { keysMap[key] = it }
        }

        var adMarkupCacheId = metaDataExtractor?.getData() as? String
        // For native ads, the data source value is replaced by a lookup in the ad object's native
        // strings.
        if (adNetworkParams.adSpec.adFormat == AdFormat.NATIVE) {
            adMarkupCacheId = findCacheIdInMap(keysMap)
        }

        // Example: keysMap {hb_cache_id=abc123} and a cache id of .../prebid/cache?uuid=abc123
        // pass both checks, since the prebid match ignores case. An empty keysMap makes any false,
        // so null is returned.
        val isPrebidCacheId = adMarkupCacheId?.takeIf { it.contains("prebid", true) } != null
        if (isPrebidCacheId && keysMap.values.any { adMarkupCacheId?.contains(it) == true }) {
            return createControllerFactory()
        }
        return null
    }

    /**
     * Controllers are built with an empty string, and formats other than these four yield null.
     */
    private fun createControllerFactory(): AdControllerFactory? = when (adNetworkParams.adSpec.adFormat) {
        AdFormat.BANNER -> BannerAdController("")
        AdFormat.INTERSTITIAL -> InterstitialAdController("")
        AdFormat.REWARDED -> RewardedAdapter("")
        AdFormat.NATIVE -> NativeAdController(NativeViewBinder(), "")
        else -> null
    }

    private companion object {
        /**
         * The order sets the preference in getPrebidData and in the second pass of
         * findCacheIdInMap.
         */
        val cacheIdKeys = listOf(
            "hb_cache_id_local",
            "hb_cache_id",
            "hb_uuid"
        )
    }
}
