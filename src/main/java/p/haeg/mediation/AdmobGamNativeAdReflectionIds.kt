/*
 * Holds reflection keys for a native ad; the one-key constructor leaves both optional keys null.
 */
package p.haeg.mediation

internal data class AdmobGamNativeAdReflectionIds(
    val jsonReflectionId: AdJsonKey,
    val objectReflectionId: AdJsonKey?,
    val customObjectReflectionId: AdJsonKey?
) {
    constructor(jsonReflectionId: AdJsonKey) : this(jsonReflectionId, null, null)
}
