package p.haeg.mediation

import java.util.concurrent.ConcurrentHashMap

/**
 * When the block list ("bdTs") and the SDK's config ("config_ts") were last loaded.
 */
object TimestampProvider {
    val blTimestamps = ConcurrentHashMap<String, Long>()
    val sdkTimestamps = ConcurrentHashMap<String, Long>()
}
