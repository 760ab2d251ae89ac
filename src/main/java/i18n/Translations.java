/*
 * Keeps one process-wide table of translated texts and the current locale code. translate looks a
 * key up and falls back to the key itself, so an English key with no entry is shown unchanged;
 * localize, translateFormat and settingsLabel all go through it. isRtl is recomputed only in
 * setLocaleCode, so the locale must be changed there.
 */
package i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/**
 * The app's current language: its translations (English keys to the language's texts), its code
 * and writing direction, and the event fired when it changes.
 */
public class Translations {
    public static final EventDispatcher<Event> onLocaleChange = new EventDispatcher<>();
    public static boolean isRtl = false;
    public static boolean isArabicEnabled = false;
    /**
     * Package-private, so only i18n code fills it; a missing key is not an error.
     */
    static final Map<String, String> translations = new HashMap<>();
    private static String localeCode = "en";

    private Translations() {
    }

    public static String translate(String key) {
        String text = translations.get(key);
        return text != null ? text : key;
    }

    public static String localize(String key) {
        return translate(key);
    }

    /** Translates the pattern, then puts each argument in place of its {0}, {1}, ... */
    public static String translateFormat(String pattern, Object... args) {
        String text = translate(pattern);
        for (int i = 0; i < args.length; i++) {
            // Every occurrence of a placeholder is replaced: "{0} of {1}" with 3 and 7 gives "3 of
            // 7", and a null argument becomes "null".
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    public static String settingsLabel() {
        return translate("Settings");
    }

    public static void setLocaleCode(String code) {
        localeCode = code;
        String language = currentLocale().getLanguage();
        // Only the language part counts, so "ar_EG" and "ar" are both right to left.
        isRtl = language.equals("ar") || language.equals("he") || language.equals("fa") || language.equals("ur");
    }

    public static Locale currentLocale() {
        // "pt_BR" gives language pt and country BR, and "en" gives a language-only Locale; a third
        // part is dropped.
        String[] parts = localeCode.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static String languageCode(Locale locale) {
        // Null for a null locale or one whose language is empty.
        return locale == null || locale.getLanguage().isEmpty() ? null : locale.getLanguage();
    }
}
