package p.haeg.mediation;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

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

    /**
     * HTML that a network sends gzipped in Base64; null when it is not.
     */
    public static String decompressHtml(String compressed) {
        if (compressed == null) {
            return null;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(compressed, Base64.DEFAULT)))) {
            return ReportSender.read(in);
        } catch (IOException | IllegalArgumentException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * HTML that a network sends in Base64, decoded; other text is already HTML.
     */
    public static String decodeHtml(String html) {
        return AdUtilsKt.isBase64(html) ? new String(Base64.decode(html, Base64.DEFAULT), StandardCharsets.UTF_8) : html;
    }
}
