package i18n;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Loads a language's translations. A raw locale file is a JSON object that maps each English text
 * to its translation; loading one replaces the current translations.
 */
public class LocaleManager {
    public void load(InputStream in, String code) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            FeatureFlags.translations.clear();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                FeatureFlags.translations.put(key, json.getString(key));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Locale " + code + " can't be loaded", e);
        }
    }
}
