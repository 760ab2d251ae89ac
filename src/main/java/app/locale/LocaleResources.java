/*
 * Maps each supported language code to the raw resource id of its translation file. A new HashMap
 * is built on every call, and a code without an entry gets null from the map's get.
 */
package app.locale;

import java.util.HashMap;
import java.util.Map;

import yo.app.R;

/** The raw translation file of each language code that LocaleCatalog resolves to. */
public final class LocaleResources {
    private LocaleResources() {
    }

    public static Map<String, Integer> getLocaleMap() {
        Map<String, Integer> map = new HashMap<>();
        // English uses the resource without a language suffix.
        map.put("en", R.raw.locale);
        map.put("ru", R.raw.locale_ru);
        map.put("ja", R.raw.locale_ja);
        map.put("fr", R.raw.locale_fr);
        map.put("de", R.raw.locale_de);
        map.put("it", R.raw.locale_it);
        map.put("da", R.raw.locale_da);
        map.put("fi", R.raw.locale_fi);
        map.put("no", R.raw.locale_no);
        map.put("sv", R.raw.locale_sv);
        map.put("pt", R.raw.locale_pt);
        map.put("nl", R.raw.locale_nl);
        map.put("es", R.raw.locale_es);
        map.put("tr", R.raw.locale_tr);
        map.put("chs", R.raw.locale_chs);
        map.put("ko", R.raw.locale_ko);
        map.put("el", R.raw.locale_el);
        map.put("cs", R.raw.locale_cs);
        map.put("sk", R.raw.locale_sk);
        map.put("pl", R.raw.locale_pl);
        map.put("bg", R.raw.locale_bg);
        map.put("hu", R.raw.locale_hu);
        map.put("uk", R.raw.locale_uk);
        map.put("ar", R.raw.locale_ar);
        return map;
    }
}
