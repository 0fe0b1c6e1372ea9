package p.haeg.mediation;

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
}
