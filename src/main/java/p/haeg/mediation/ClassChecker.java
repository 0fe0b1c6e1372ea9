package p.haeg.mediation;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells whether a class of a network SDK is bundled with the app.
 */
public class ClassChecker {
    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className, false, ClassChecker.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * The app is in the foreground when one of its activities is started, or when the system
     * ranks its process so.
     */
    public static boolean isAppForeground(Context context, boolean foregroundState) {
        if (foregroundState || context == null) {
            return foregroundState;
        }
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
