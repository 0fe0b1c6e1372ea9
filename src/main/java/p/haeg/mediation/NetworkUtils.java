/*
 * Tells whether the calling thread is the one running the main looper.
 */
package p.haeg.mediation;

import android.os.Looper;

public class NetworkUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
