/*
 * Turns the per-format section of an ad network JSON config into five reference-detail objects
 * using Gson. The constructor picks the sub-object named by adFormat and then runs parseAll, which
 * fills every property. Each parser reads one key (max_obj, g_obj, data, data_target or crid) and
 * assigns a default instance when that key is absent or not an object, so no lateinit property is
 * left unset after construction.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

internal open class AdConfigParser(json: JSONObject?, adFormat: String) : ConfigBase(json, adFormat) {
    lateinit var creativeId: RefStringConfigAdNetworksDetails
        private set
    lateinit var data: RefStringConfigAdNetworksDetails
        private set
    lateinit var dataTarget: RefStringConfigAdNetworksDetails
        private set
    lateinit var googleObject: RefGenericConfigAdNetworksDetails
        private set
    lateinit var maxObject: RefGenericConfigAdNetworksDetails
        private set
    /**
     * Declared before the init block, so it is already built when parseAll runs during
     * construction.
     */
    val gson: Gson = GsonBuilder().create()

    /**
     * Starts as an empty object, so when json is null or lacks the adFormat key every parser finds
     * nothing and assigns defaults. When the key holds a non-object, optJSONObject yields null and
     * the same defaults follow.
     */
    var configJson: JSONObject? = JSONObject()
        private set

    init {
        if (json?.has(adFormat) == true) {
            configJson = json?.optJSONObject(adFormat)
        }
        parseAll()
    }
    
    /**
     * Open so subclasses can add parsers. Each call writes a different property and only reads
     * configJson, so the order of the five calls does not matter.
     */
    open fun parseAll() {
        this.parseMaxObject()
        this.parseGoogleObject()
        this.parseData()
        this.parseDataTarget()
        this.parseCreativeId()
    }

    fun parseMaxObject() {
        configJson?.optJSONObject("max_obj")?.let {
            // Gson parses the object's JSON text, and a null result still falls back to an empty
            // instance.
            maxObject = gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
                ?: RefGenericConfigAdNetworksDetails()
        } ?: run {
            maxObject = RefGenericConfigAdNetworksDetails()
        }
    }

    fun parseGoogleObject() {
        configJson?.optJSONObject("g_obj")?.let {
             googleObject = gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
                 ?: RefGenericConfigAdNetworksDetails()
        } ?: run {
            googleObject = RefGenericConfigAdNetworksDetails()
        }
    }

    fun parseData() {
        configJson?.optJSONObject("data")?.let {
            data = gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
                ?: RefStringConfigAdNetworksDetails()
        } ?: run {
            data = RefStringConfigAdNetworksDetails()
        }
    }

    fun parseDataTarget() {
        configJson?.optJSONObject("data_target")?.let {
            dataTarget = gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
                ?: RefStringConfigAdNetworksDetails()
        } ?: run {
            dataTarget = RefStringConfigAdNetworksDetails()
        }
    }

    fun parseCreativeId() {
        configJson?.optJSONObject("crid")?.let {
            creativeId = gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
                ?: RefStringConfigAdNetworksDetails()
        } ?: run {
            creativeId = RefStringConfigAdNetworksDetails()
        }
    }
}
