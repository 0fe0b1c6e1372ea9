package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * One section of the remote config: the object under key in the given JSON, or an empty one.
 * parseConfig runs at construction.
 */
public abstract class ConfigBase {
    public final Gson gson = new GsonBuilder().create();
    public JSONObject jsonObject;

    public ConfigBase(JSONObject root, String key) {
        jsonObject = root != null && key != null ? root.optJSONObject(key) : null;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        parseConfig();
    }

    public void parseConfig() {
    }

    /**
     * The object under key in this section, as the type; a new one when absent.
     */
    public <T> T parse(String key, Class<T> type) {
        JSONObject json = jsonObject.optJSONObject(key);
        try {
            return json == null ? type.getDeclaredConstructor().newInstance() : gson.fromJson(json.toString(), type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The player config under "player", then the player type's name ("vast", "mraid", "json"),
     * in this section; empty details when absent.
     */
    public RefPlayerConfigBase buildPlayerConfig(PlayerType type, PlayerConfigOwner owner) {
        JSONObject players = jsonObject.optJSONObject("player");
        JSONObject player = players == null ? null : players.optJSONObject(type.key);
        return player == null ? new RefPlayerConfigBase() : gson.fromJson(player.toString(), RefPlayerConfigBase.class);
    }
}
