/*
 * Adds two ExoPlayer sections, read from the JSON with Gson, to the base config parsing.
 * parseConfig runs the base parsing first, then the dynamic poller section, then the player
 * section. Each section falls back to a default-constructed object when the JSON or its key is
 * absent.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

open class ExoPlayerConfig(jsonObject: JSONObject?, adFormat: String?) : ConfigBase(jsonObject, adFormat) {
    /**
     * Both fields are lateinit, so reading one before parseConfig or its own parse method has run
     * throws.
     */
    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    lateinit var exoplayer: RefGenericConfigAdNetworksDetails

    override fun parseConfig() {
        super.parseConfig()
        this.parseDynamicPollerConfig()
        this.parseExoplayerConfig()
    }

    fun parseExoplayerConfig() {
        val exoplayerJson = jsonObject?.optJSONObject("ex_obj")
        this.exoplayer =
            exoplayerJson?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
                ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseDynamicPollerConfig() {
        val dynamicPollerConfig = jsonObject?.optJSONObject("ex_dpc")
        this.exoplayerDynamicPoller =
            dynamicPollerConfig?.let { gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java) }
                ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}
