/*
 * Stores UTF-8 text under a directory and file name and reads it back; writeFile calls readFile
 * first, so a file that already holds the same text is not rewritten.
 */
package p.haeg.mediation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files in one directory.
 */
public class FileStorage {
    /**
     * Writes the content unless the file already holds it; true when it was written.
     */
    public static boolean writeFile(String dir, String content, String fileName) {
        try {
            File file = new File(dir, fileName);
            // A read failure here is caught below, logged and reported as false.
            if (file.exists() && readFile(dir, fileName).equals(content)) {
                return false;
            }
            // Creates any missing parent directories before writing.
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        }
    }

    public static String readFile(String dir, String fileName) throws IOException {
        return new String(Files.readAllBytes(new File(dir, fileName).toPath()), StandardCharsets.UTF_8);
    }
}
