package p.haeg.mediation;

import java.lang.reflect.Field;

/**
 * Finds what a network keeps inside its ad objects.
 */
public class ReflectionFinder {
    /**
     * The field of that name declared by the class or one of its superclasses, or null.
     */
    public static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        return null;
    }
}
