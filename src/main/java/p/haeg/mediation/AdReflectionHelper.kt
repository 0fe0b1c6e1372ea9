/*
 * Reads fields of ad objects by name through reflection to check prebid readiness and to fetch an
 * ad unit id.
 */
package p.haeg.mediation

import p.haeg.mediation.ReflectionFinder.findField

object AdReflectionHelper {
    /**
     * False when the field is absent or its value is null.
     */
    fun isPrebidReady(ad: Any) = findField(
        ad.javaClass, "interstitialAdUnitState"
    )?.let {
        it.isAccessible = true
        val fieldValue = it.get(ad)
        fieldValue?.toString()?.let { it == "READY_TO_DISPLAY_PREBID" }
    } ?: false

    fun getGamAdUnitId(ad: Any): String? = findField(ad.javaClass, "gamAdUnitId")
        .apply { isAccessible = true }
        .get(ad) as? String
}
