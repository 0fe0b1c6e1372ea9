/*
 * Persists SDK state in one SharedPreferences file and a files directory. The preferences, editor
 * and path are static fields set by the constructor, so the most recently built instance's values
 * are what every instance uses. getInstance builds the first instance lazily and also creates a
 * StorageHelper. The put methods write through the shared editor with apply, except putStringSync,
 * which commits. Objects are stored as Gson JSON inside ValueWrapper. A dirty-bit preference
 * records that a file was saved, so a later read failure can be reported as corruption.
 */
package p.haeg.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class LocalStorage {

    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static LocalStorage instance;
    public static String filesPath;
    public static StorageHelper helper;


    /**
     * Keeps only the application context, weakly. If that context has been collected, create
     * passes null to the constructor, which then throws NullPointerException.
     */
    public static class StorageFactory {
        public final WeakReference<Context> contextRef;

        public StorageFactory(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            contextRef = new WeakReference<>(context.getApplicationContext());
        }

        public LocalStorage create() {
            return new LocalStorage(contextRef.get());
        }
    }

    public LocalStorage(Context context) {
        prefs = context.getSharedPreferences("com_geoedge_storage", Context.MODE_PRIVATE);
        editor = prefs.edit();
        filesPath = context.getFilesDir() + "/GEFiles";
    }

    /**
     * Later calls ignore the context argument. A null context on the first call throws
     * IllegalArgumentException from StorageFactory.
     */
    public static LocalStorage getInstance(Context context) {
        if (instance == null) {
            instance = new StorageFactory(context).create();
            helper = StorageHelper.create(context);
        }
        return instance;
    }

    public static StorageHelper getHelper() {
        return helper;
    }

    /**
     * Never creates an instance, so it returns null until getInstance has run.
     */
    public static LocalStorage peekInstance() {
        return instance;
    }

    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public void putStringSync(String key, String value) {
        // commit writes synchronously and returns whether it succeeded, which is discarded here;
        // the other setters use apply, which writes to disk asynchronously.
        editor.putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void remove(String key) {
        editor.remove(key).apply();
    }

    public <T> void putObject(String key, T object, Type objectType) {
        try {
            // SharedPreferences treats putting a null string as removing the key.
            if (object == null) {
                editor.putString(key, null).apply();
                return;
            }

            Gson gson = new GsonBuilder().create();
            // Only JsonIOException is caught here; other Gson runtime errors propagate, and
            // putWrapped catches those.
            putString(key, gson.toJson(object, objectType));

        } catch (JsonIOException e) {
            Logger.logException(e);
        }
    }


    public <I> void putWrapped(String key, ValueWrapper<I> object) {
        try {
            // Wraps putObject so that any RuntimeException is logged instead of thrown.
            putObject(key, object, new TypeToken<ValueWrapper<I>>() {
            }.getType());
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
    }


    public void putDouble(String key, Double value) {
        // A null value is stored as 0.0, and the value is narrowed to float. For example, 0.1
        // reads back through getFloat as 0.1f, about 0.100000001.
        if (value == null) value = 0.0;
        editor.putFloat(key, value.floatValue()).apply();
    }


    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void removeAll(String... keys) {
        // With no keys nothing is applied; otherwise all removals go out in a single apply.
        if (keys.length < 1) {
            return;
        }

        for (String key : keys) {
            editor.remove(key);
        }

        editor.apply();
    }


    /**
     * A missing key returns a new empty ValueWrapper, not null. A parse failure is retried once on
     * the same string. If the retry or anything else throws, the error is logged and reported as
     * DEBUG, and the empty wrapper is returned.
     */
    public <T> ValueWrapper<T> getObject(String key, Class<T> type) {
        ValueWrapper<T> object = new ValueWrapper<T>();
        try {
            try {
                Gson gson = new GsonBuilder().create();
                String jsonString = prefs.getString(key, null);
                if (jsonString != null) {
                    // type is a Class object, so ValueWrapper<type> has to be built as a
                    // parameterized type at runtime for Gson.
                    object = gson.fromJson(jsonString, $Gson$Types.newParameterizedTypeWithOwner(null, ValueWrapper.class, type));
                }
            } catch (JsonSyntaxException | JsonIOException e) {
                Gson gson = new GsonBuilder().create();
                String jsonString = prefs.getString(key, null);
                if (jsonString != null) {
                    object = gson.fromJson(jsonString, $Gson$Types.newParameterizedTypeWithOwner(null, ValueWrapper.class, type));
                }
            }
        } catch (RuntimeException e) {
            Logger.logException(e);
            ErrorReporter.report(AdErrorType.DEBUG, SdkUtils.getStackTrace(e));
        }
        return object;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void saveFileIfChanged(String fileName, String fileContent, String dirtyBitPrefKey, String lastUpdatePrefKey) {
        // The dirty bit and timestamp are set only when writeFile reports success; a failed write
        // leaves both unchanged.
        if (FileStorage.writeFile(filesPath, fileContent, fileName)) {
            putBoolean(dirtyBitPrefKey, true);
            putLong(lastUpdatePrefKey, System.currentTimeMillis());
        }
    }

    public String readFile(String fileName, String dirtyBitPrefKey) {
        try {
            return FileStorage.readFile(filesPath, fileName);
        } catch (Exception e) {
            // A read failure counts as FILE_CORRUPTED only if a file was saved before; when
            // nothing was ever saved, it is only logged.
            if (getBoolean(dirtyBitPrefKey, false)) {
                ErrorReporter.report(AdErrorType.FILE_CORRUPTED, "Couldn't read local file: '" + filesPath + "/" + fileName + "'\n" + e.getMessage());
            }
            Logger.logException(e);
        }
        // Every failure returns an empty string, so callers cannot tell a missing file from an
        // empty one.
        return "";
    }
}
