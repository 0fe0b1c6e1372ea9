/*
 * Converts an Android Cursor into an object of type E; subclasses supply the mapping.
 */
package p.haeg.mediation;

import android.database.Cursor;

public abstract class CursorMapper<E> {

    public abstract E mapCursor(Cursor cursor);

}
