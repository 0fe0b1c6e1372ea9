package p.haeg.mediation

import org.json.JSONObject

/**
 * A data source that tells what kind of creative it read, and its markup.
 */
abstract class BaseAdAdapter<T> : AdDataSource<T> {
    abstract fun getAdType(): AdCreativeType

    abstract fun getAdMarkup(): String?

    open fun getAdFormat(): NativeFormat? = null

    override fun getCreativeId(): String? = null

    open fun getVastXml(): String? = null

    abstract fun reset()

    abstract fun clear()

    override fun updateConfig() {}
}

enum class AdCreativeType { UNKNOWN, NORMAL, MRAID, VIDEO }

enum class MarkupType { MRAID, VAST }

/** Turns a native ad into JSON. */
interface AdJsonConverter {
    fun toJson(nativeAd: Any): JSONObject

    fun extractJsonFrom(nativeAd: Any, extractor: AdDataSource<*>?): JSONObject?
}
