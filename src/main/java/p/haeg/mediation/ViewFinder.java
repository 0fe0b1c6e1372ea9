package p.haeg.mediation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Finds a view, in an activity's or a group's hierarchy, whose class or one of its superclasses is
 * named by one of the given class names or package prefixes.
 */
public class ViewFinder {
    public static View findViewByClassNames(Activity activity, String[] classNames) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return findViewByClassNames((ViewGroup) activity.getWindow().getDecorView(), classNames);
    }

    public static View findViewByClassNames(ViewGroup group, String[] classNames) {
        if (group == null) {
            return null;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (matches(child, classNames)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findViewByClassNames((ViewGroup) child, classNames);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean matches(View view, String[] classNames) {
        for (Class<?> c = view.getClass(); c != null && c != View.class; c = c.getSuperclass()) {
            for (String name : classNames) {
                if (!name.isEmpty() && c.getName().startsWith(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
