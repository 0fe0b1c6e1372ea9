/*
 * Writes to the Android log under one tag: exceptions with their stack trace, other messages at
 * debug level.
 */
package p.haeg.mediation;

import android.util.Log;

public class Logger {
    public static final String TAG = "AdVerification";

    public static void logException(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
