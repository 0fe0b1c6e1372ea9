package p.haeg.mediation

import org.json.JSONObject

/**
 * The SDK's remote settings: the "settings" section of the config JSON.
 */
object RemoteConfig {
    @Volatile
    var settings = RemoteSettings(JSONObject())
        private set

    fun update(config: JSONObject) {
        settings = RemoteSettings(config.optJSONObject("settings") ?: JSONObject())
    }
}

class RemoteSettings(private val json: JSONObject) {
    fun isEnabled(key: String): Boolean = json.optBoolean(key, false)
}
