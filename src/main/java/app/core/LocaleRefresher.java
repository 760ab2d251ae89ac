/*
 * Dispatches a "localeChange" event on Translations.onLocaleChange so its listeners can reload
 * their texts.
 */
package app.core;

import i18n.Translations;
import rs.lib.mp.event.Event;

/** Tells the app's texts that the language has changed. */
public final class LocaleRefresher {
    private LocaleRefresher() {
    }

    public static void refresh() {
        Translations.onLocaleChange.dispatch(new Event("localeChange"));
    }
}
