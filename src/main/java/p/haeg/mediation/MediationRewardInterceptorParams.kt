/*
 * Groups what a reward interceptor needs, holding the ad and the optional reward listener only
 * weakly; clear() empties both references, after which get() on them returns null.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

data class MediationRewardInterceptorParams<T : Any>(
    val weakRefOfAd: WeakReference<Any>,
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val config: MediationConfig,
    val weakRefOfRewardListener: WeakReference<T>?,
) {
    fun clear() {
        weakRefOfAd.clear()
        weakRefOfRewardListener?.clear()
    }
}
