/*
 * Saves the log's in-memory lines to log.txt in the java.io.tmpdir folder.
 */
package diagnostics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import core.Log;

/** Writes the latest log lines to a file in the app's temporary folder, so they outlive a crash. */
public final class Diagnostics {
    private Diagnostics() {
    }

    public static void flush() {
        File file = new File(System.getProperty("java.io.tmpdir"), "log.txt");
        // FileOutputStream without append truncates the file, so each flush replaces the previous
        // file with the current lines, written as UTF-8.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(Log.dump());
        } catch (IOException e) {
            // A failed write is only logged, which itself adds a line to the buffer, and flush
            // returns normally.
            Log.w("Diagnostics: log not written, " + e);
        }
    }
}
