package p.haeg.mediation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Reads values out of an ad object: the value under a key (a map's key or a field's name), or a
 * string holding a text, searched to the given depth as ReflectionFinder searches.
 */
public class ValueExtractor {
    /**
     * The value under the key, and the map or object holding it; null when none is within depth.
     */
    @SuppressWarnings("unchecked")
    public static <T> ExtractResult<T> extract(AdJsonKey reflectionId, Object from, String key, int depth) {
        return (ExtractResult<T>) find(from, key, false, 0, depth);
    }

    /**
     * The string under the key (any key containing it when partial), of at least minLength
     * characters.
     */
    @SuppressWarnings("unchecked")
    public static ExtractResult<String> extractString(AdJsonKey reflectionId, Object from, String key, boolean partial, int minLength, int depth) {
        return (ExtractResult<String>) (ExtractResult<?>) find(from, key, partial, Math.max(minLength, 0), depth);
    }

    /**
     * Every string under the key within depth (those containing the text, when one is given), or
     * none.
     */
    public static java.util.List<ExtractResult<String>> readStringOrEmpty(AdJsonKey reflectionId, Object from, String key, String text, Integer depth) {
        java.util.List<ExtractResult<String>> found = new java.util.ArrayList<>();
        if (from == null || key == null || depth == null) {
            return found;
        }
        ReflectionFinder.Visitor visitor = holder -> {
            Object value = valueUnder(holder, key, false, 0);
            if (value instanceof String && (text == null || ((String) value).contains(text))) {
                found.add(new ExtractResult<>((String) value, holder));
            }
            return false;
        };
        visitor.visit(from);
        ReflectionFinder.search(from, depth, visitor);
        return found;
    }

    /**
     * A string that contains the text.
     */
    public static ExtractResult<String> searchString(Object from, String text, int depth) {
        Object[] found = new Object[1];
        if (from instanceof String && ((String) from).contains(text)) {
            return new ExtractResult<>((String) from, from);
        }
        ReflectionFinder.search(from, depth, value -> {
            if (value instanceof String && ((String) value).contains(text)) {
                found[0] = value;
                return true;
            }
            return false;
        });
        return found[0] == null ? null : new ExtractResult<>((String) found[0], from);
    }

    static ExtractResult<Object> find(Object from, String key, boolean partial, int minLength, int depth) {
        if (from == null || key == null) {
            return null;
        }
        Object[] found = new Object[2];
        ReflectionFinder.Visitor visitor = holder -> {
            Object value = valueUnder(holder, key, partial, minLength);
            if (value != null) {
                found[0] = value;
                found[1] = holder;
                return true;
            }
            return false;
        };
        if (!visitor.visit(from)) {
            ReflectionFinder.search(from, depth, visitor);
        }
        return found[0] == null ? null : new ExtractResult<>(found[0], found[1]);
    }

    static Object valueUnder(Object holder, String key, boolean partial, int minLength) {
        if (holder instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) holder).entrySet()) {
                if (matches(entry.getKey(), key, partial) && fits(entry.getValue(), minLength)) {
                    return entry.getValue();
                }
            }
            return null;
        }
        if (holder instanceof String || holder.getClass().isArray() || holder instanceof Iterable) {
            return null;
        }
        for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && matches(field.getName(), key, partial)) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(holder);
                        if (fits(value, minLength)) {
                            return value;
                        }
                    } catch (RuntimeException | IllegalAccessException e) {
                        // An unreadable field is passed over.
                    }
                }
            }
        }
        return null;
    }

    static boolean matches(Object name, String key, boolean partial) {
        return name instanceof String && (partial ? ((String) name).contains(key) : name.equals(key));
    }

    static boolean fits(Object value, int minLength) {
        return value != null && (minLength == 0 || value instanceof String && ((String) value).length() >= minLength);
    }
}
