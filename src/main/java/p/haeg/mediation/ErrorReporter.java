package p.haeg.mediation;

import android.util.Log;

/**
 * Reports an error of the SDK under its category.
 */
public class ErrorReporter {
    public static void report(AdErrorType type, String message) {
        Log.w(Logger.TAG, type + ": " + message);
    }
}
