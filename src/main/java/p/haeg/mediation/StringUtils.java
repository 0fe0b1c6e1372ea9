/*
 * Counts null, empty and whitespace-only text as blank, using trim.
 */
package p.haeg.mediation;

public class StringUtils {
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
