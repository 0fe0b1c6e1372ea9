package p.haeg.mediation;

import android.webkit.ValueCallback;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives a script's result from a WebView, which encodes it as JSON: a JSON string is handed on
 * as its text, anything else as it came. An exception of the receiver is logged.
 */
public class JsResultCallback<T> implements ValueCallback<T> {
    public final ValueCallback<T> receiver;

    public JsResultCallback(ValueCallback<T> receiver) {
        this.receiver = receiver;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceiveValue(T value) {
        try {
            if (value instanceof String && ((String) value).startsWith("\"")) {
                value = (T) new JSONArray("[" + value + "]").getString(0);
            }
            receiver.onReceiveValue(value);
        } catch (JSONException | RuntimeException e) {
            Logger.logException(e);
        }
    }
}
