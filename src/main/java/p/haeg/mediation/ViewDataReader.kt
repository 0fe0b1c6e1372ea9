package p.haeg.mediation

/**
 * ValueExtractor.extract for Kotlin callers, by name.
 */
object ViewDataReader {
    fun <T> read(reflectionId: AdJsonKey, ad: Any?, key: String, methodOffset: Int): ExtractResult<T>? =
        ValueExtractor.extract(reflectionId, ad, key, methodOffset)
}
