/*
 * Renders a throwable's stack trace, with its causes, into a string, as printStackTrace writes it.
 */
package p.haeg.mediation;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkUtils {
    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
