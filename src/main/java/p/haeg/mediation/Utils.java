package p.haeg.mediation;

import android.os.Handler;
import android.os.Looper;

import com.appharbr.sdk.engine.adformat.AdFormat;

public class Utils {
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new SafeRunnable(runnable).run();
        } else {
            new Handler(Looper.getMainLooper()).post(new SafeRunnable(runnable));
        }
    }

    /**
     * Samples are taken of the formats that show markup: all but native.
     */
    public static boolean isSamplingFormat(AdFormat format) {
        return format != null && format != AdFormat.NATIVE;
    }
}
