/*
 * One shared coroutine scope; its SupervisorJob keeps a failing child from cancelling the rest.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * The SDK's coroutine scope.
 */
object AdContext {
    val scope = AdScope()
}

class AdScope {
    private val scope = CoroutineScope(SupervisorJob() + exceptionHandler)

    fun coroutineScope(): CoroutineScope = scope
}
