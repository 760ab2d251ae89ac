/*
 * Replaces the shared Translations map with the entries of a JSON locale file read from a stream.
 */
package i18n;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import kotlin.io.ByteStreamsKt;

/**
 * Loads a language's translations. A raw locale file is a JSON object that maps each English text
 * to its translation; loading one replaces the current translations.
 */
public class LocaleManager {
    public void load(InputStream in, String code) {
        try {
            // The whole stream is read and parsed before the map is touched, so malformed JSON
            // leaves the old translations in place. The stream is not closed here.
            JSONObject json = new JSONObject(new String(ByteStreamsKt.readBytes(in), StandardCharsets.UTF_8));
            Translations.translations.clear();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Translations.translations.put(key, json.getString(key));
            }
        } catch (Exception e) {
            // Any failure, in reading or parsing, becomes an IllegalStateException that names the
            // locale code.
            throw new IllegalStateException("Locale " + code + " can't be loaded", e);
        }
    }
}
