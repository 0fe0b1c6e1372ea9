/*
 * Exercises LocalStorage, a singleton over the application context that stores typed values,
 * objects inside a ValueWrapper, and text files whose state is kept in paired dirty and update
 * keys. Each test starts from a new instance, and failures are checked through the lines Logger
 * writes under its tag.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {
    public static class Creative {
        public String id;
        public int width;
    }

    private LocalStorage storage;

    @Before
    public void setUp() {
        // Resetting the singleton makes getInstance build a fresh one for each test.
        LocalStorage.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        storage = LocalStorage.getInstance(context);
    }

    @Test
    public void storesValuesAndObjects() {
        storage.putString("s", "text");
        storage.putDouble("d", null);
        storage.putLong("l", 7L);
        assertEquals("text", storage.getString("s", null));
        // A null double reads back as 0, not as the default 1 passed to getFloat.
        assertEquals(0f, storage.getFloat("d", 1f), 0f);
        assertEquals(7L, storage.getLong("l", 0L));

        Creative creative = new Creative();
        creative.id = "cr-1";
        creative.width = 320;
        ValueWrapper<Creative> wrapper = new ValueWrapper<>();
        wrapper.value = creative;
        // The object is stored inside a ValueWrapper and read back as one, with its public fields
        // restored.
        storage.putWrapped("creative", wrapper);
        Creative read = storage.getObject("creative", Creative.class).value;
        assertEquals("cr-1", read.id);
        assertEquals(320, read.width);

        // A missing key gives a wrapper with a null value, not a null wrapper.
        assertNull(storage.getObject("missing", Creative.class).value);
        storage.removeAll("s", "creative");
        assertFalse(storage.contains("s"));
        assertFalse(storage.contains("creative"));
    }

    @Test
    public void unreadableObjectGivesEmptyWrapperAndIsReported() {
        // Cut-off JSON, so reading it back as an object fails.
        storage.putString("broken", "{\"value\":[1,");
        ShadowLog.clear();
        assertNull(storage.getObject("broken", Creative.class).value);
        // The failure ends as an empty wrapper plus a DEBUG report instead of an exception.
        assertTrue(reported(AdErrorType.DEBUG));
    }

    @Test
    public void filesAreWrittenOnlyWhenChanged() throws Exception {
        storage.saveFileIfChanged("script.js", "var a = 1;", "dirty", "updated");
        // A first write sets the dirty flag to true.
        assertTrue(storage.getBoolean("dirty", false));
        assertEquals("var a = 1;", storage.readFile("script.js", "dirty"));

        // Zeroing the update key shows whether the second, identical save touches it; it stays 0,
        // so unchanged content is not written again.
        storage.putLong("updated", 0L);
        storage.saveFileIfChanged("script.js", "var a = 1;", "dirty", "updated");
        assertEquals(0L, storage.getLong("updated", -1L));
    }

    @Test
    public void lostFileIsReportedOnlyWhenOnceWritten() throws Exception {
        ShadowLog.clear();
        // A file that was never saved reads as an empty string with no corruption report.
        assertEquals("", storage.readFile("never.js", "never_dirty"));
        assertFalse(reported(AdErrorType.FILE_CORRUPTED));

        storage.saveFileIfChanged("lost.js", "x", "lost_dirty", "lost_updated");
        // Deleting the file while its dirty flag is set makes the empty read count as corruption.
        Files.delete(new File(LocalStorage.filesPath, "lost.js").toPath());
        assertEquals("", storage.readFile("lost.js", "lost_dirty"));
        assertTrue(reported(AdErrorType.FILE_CORRUPTED));
    }

    static boolean reported(AdErrorType type) {
        // Matches log lines under Logger.TAG whose message starts with the error type's name
        // followed by a colon.
        return ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(log -> log.msg.startsWith(type + ":"));
    }
}
