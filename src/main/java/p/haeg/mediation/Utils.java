package p.haeg.mediation;

import com.appharbr.sdk.engine.adformat.AdFormat;

public class Utils {
    /**
     * Runs at once on the main thread, otherwise through the executor's main handler; what the
     * runnable throws is reported.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (NetworkUtils.isMainThread()) {
            new SafeRunnable(runnable).run();
        } else {
            TaskExecutor.getInstance().post(runnable);
        }
    }

    /**
     * Samples are taken of the formats that show markup: all but native.
     */
    public static boolean isSamplingFormat(AdFormat format) {
        return format != null && format != AdFormat.NATIVE;
    }
}
