package p.haeg.mediation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Finds, inside an ad object, the JSON (an object or a string of one) that holds every one of
 * the keys, searching to the given depth and reading at most maxEntries values.
 */
public class JsonExtractor {
    public static JSONObject extract(AdJsonKey reflectionId, Object from, int maxEntries, List<String> keys, int depth) {
        JSONObject[] found = new JSONObject[1];
        int[] read = new int[1];
        ReflectionFinder.Visitor visitor = value -> {
            if (maxEntries > 0 && ++read[0] > maxEntries) {
                return true;
            }
            JSONObject json = asJson(value);
            if (json != null && keys.stream().allMatch(json::has)) {
                found[0] = json;
                return true;
            }
            return false;
        };
        if (from != null && !visitor.visit(from)) {
            ReflectionFinder.search(from, depth, visitor);
        }
        return found[0];
    }

    static JSONObject asJson(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String && ((String) value).trim().startsWith("{")) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
}
