/*
 * Holds one ad network's section of the SDK config JSON and deserializes its parts with Gson at
 * construction. The constructor uses root[sdkName], or an empty object when root is null or lacks
 * the key, and then calls loadConfigs. loadConfigs parses the "raw", "core" and "prebid" sections
 * in that order. A missing "raw" or "core" becomes an empty RefJsonConfigAdNetworksDetails, while
 * a missing "prebid" leaves prebidConfig null. Player configs are built on request through
 * buildPlayerConfig.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class BaseAdConfig extends ConfigBase implements PlayerConfigSource {

    public final Gson gson;
    public RefJsonConfigAdNetworksDetails coreConfig;
    public PrebidBidderInfo prebidConfig;
    public RefJsonConfigAdNetworksDetails rawConfig;
    public JSONObject config;

    public BaseAdConfig(JSONObject root, String sdkName) {
        super(root, sdkName);
        gson = new GsonBuilder().create();
        config = new JSONObject();
        // The has() check keeps the empty object when the key is absent, so the parse methods
        // never see an absent section.
        if (root != null && root.has(sdkName)) {
            config = root.optJSONObject(sdkName);
        }
        // Called from the constructor and overridable, so an override runs before the subclass's
        // own field initializers have executed.
        loadConfigs();
    }

    @Override
    public RefPlayerConfigBase getPlayerConfig(PlayerType type, PlayerConfigOwner source) {
        return buildPlayerConfig(type, source);
    }

    /**
     * Defaults the owner to AD.
     */
    public RefPlayerConfigBase getPlayerConfig(PlayerType type) {
        return getPlayerConfig(type, PlayerConfigOwner.AD);
    }

    public RefJsonConfigAdNetworksDetails getCoreConfig() {
        return coreConfig;
    }

    @Override
    public PrebidBidderInfo getPrebidConfig() {
        return prebidConfig;
    }

    public RefJsonConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    public final void parseCoreConfig() {
        JSONObject core = config.optJSONObject("core");
        if (core == null) {
            coreConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        // Converted via the JSON string because Gson reads text rather than org.json objects.
        coreConfig = gson.fromJson(core.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public void loadConfigs() {
        parseRawConfig();
        parseCoreConfig();
        parsePrebidConfig();
    }

    public final void parsePrebidConfig() {
        JSONObject prebid = config.optJSONObject("prebid");
        // prebidConfig stays null here, unlike the other two sections, so getPrebidConfig callers
        // must handle null.
        if (prebid == null) {
            return;
        }
        prebidConfig = gson.fromJson(prebid.toString(), PrebidBidderInfo.class);
    }

    public final void parseRawConfig() {
        JSONObject raw = config.optJSONObject("raw");
        if (raw == null) {
            rawConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        rawConfig = gson.fromJson(raw.toString(), RefJsonConfigAdNetworksDetails.class);
    }
}
