package p.haeg.mediation;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdStateResult;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A rule of the block list: an ad breaks it when the value under its key in the ad's JSON holds
 * one of its values. It says what becomes of the ad, why, and whether it is blocked or reported.
 */
public class BlockRule {
    public enum Action {
        BLOCK_AND_SEND, REPORT_AND_SEND, NONE
    }

    public final String id;
    public final String key;
    public final List<String> values;
    public final Action action;
    public final AdStateResult adState;
    public final String reason;

    public BlockRule(String id) {
        this(id, null, Collections.emptyList(), Action.NONE, AdStateResult.UNKNOWN, null);
    }

    public BlockRule(String id, String key, List<String> values, Action action, AdStateResult adState, String reason) {
        this.id = id;
        this.key = key;
        this.values = values;
        this.action = action;
        this.adState = adState;
        this.reason = reason;
    }

    public boolean isBrokenBy(JSONObject adJson) {
        String value = key == null || adJson == null ? null : adJson.optString(key, null);
        if (value == null) {
            return false;
        }
        for (String blocked : values) {
            if (value.toLowerCase(Locale.US).contains(blocked.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    public AdStateResult getAdState() {
        return adState;
    }

    public AdBlockReason getBlockReason() {
        return new AdBlockReason(reason);
    }

    /**
     * The rule's action; a blocking rule only reports when the ad is not to be blocked.
     */
    public Action getAction(boolean reportOnly) {
        return reportOnly && action == Action.BLOCK_AND_SEND ? Action.REPORT_AND_SEND : action;
    }
}
