package p.haeg.mediation;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Finds what a network keeps inside its ad objects: searches an object's fields, and their
 * fields, breadth first, down to the given depth (1: the object's own fields). Array, collection
 * and map elements count as fields.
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

    /**
     * The first object of the type found within depth of from, or null. The key names what is
     * searched for, in the log of a failed search.
     */
    public static <T> T find(AdJsonKey key, Class<T> type, Object from, int depth) {
        T found = find(type, from, depth);
        if (found == null) {
            Logger.debug("Nothing found for " + key);
        }
        return found;
    }

    /**
     * Finds as find does and hands the result, or null, to the callback.
     */
    public static <T> void find(AdJsonKey key, Class<T> type, Object from, int depth, java.util.function.Consumer<T> callback) {
        callback.accept(find(key, type, from, depth));
    }

    public static <T> T find(Class<T> type, Object from, int depth) {
        Object[] found = new Object[1];
        search(from, depth, value -> {
            if (type.isInstance(value)) {
                found[0] = value;
                return true;
            }
            return false;
        });
        return type.cast(found[0]);
    }

    public interface Visitor {
        /** True stops the search. */
        boolean visit(Object value);
    }

    /**
     * Visits every object reachable from from within depth, each once, nearest first.
     */
    public static void search(Object from, int depth, Visitor visitor) {
        if (from == null) {
            return;
        }
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Queue<Object[]> queue = new ArrayDeque<>();
        queue.add(new Object[]{from, 0});
        seen.add(from);
        while (!queue.isEmpty()) {
            Object[] entry = queue.poll();
            Object current = entry[0];
            int level = (Integer) entry[1];
            if (level >= depth) {
                continue;
            }
            for (Object child : children(current)) {
                if (child == null || !seen.add(child)) {
                    continue;
                }
                if (visitor.visit(child)) {
                    return;
                }
                queue.add(new Object[]{child, level + 1});
            }
        }
    }

    static Iterable<Object> children(Object current) {
        java.util.List<Object> children = new java.util.ArrayList<>();
        if (current instanceof Iterable) {
            for (Object item : (Iterable<?>) current) {
                children.add(item);
            }
            return children;
        }
        if (current instanceof Map) {
            children.addAll(((Map<?, ?>) current).values());
            return children;
        }
        Class<?> type = current.getClass();
        if (type.isArray()) {
            if (!type.getComponentType().isPrimitive()) {
                for (int i = 0; i < Array.getLength(current); i++) {
                    children.add(Array.get(current, i));
                }
            }
            return children;
        }
        if (type.isPrimitive() || type.getName().startsWith("java.lang.")) {
            return children;
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    children.add(field.get(current));
                } catch (RuntimeException | IllegalAccessException e) {
                    // A field that cannot be opened is skipped.
                }
            }
        }
        return children;
    }
}
