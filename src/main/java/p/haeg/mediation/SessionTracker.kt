package p.haeg.mediation

import android.os.SystemClock

/**
 * The SDK's session, from the first time it is read.
 */
object SessionTracker {
    private val startMillis = SystemClock.elapsedRealtime()

    val sessionDurationSeconds: Long
        get() = (SystemClock.elapsedRealtime() - startMillis) / 1000
}
