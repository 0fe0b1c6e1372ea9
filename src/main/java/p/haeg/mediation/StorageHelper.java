package p.haeg.mediation;

import android.content.Context;

/**
 * The application context that LocalStorage was first created with.
 */
public class StorageHelper {
    public final Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    public static StorageHelper create(Context context) {
        return new StorageHelper(context.getApplicationContext());
    }
}
