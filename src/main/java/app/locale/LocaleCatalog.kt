/*
 * Keeps a fixed catalog of supported locales and switches the app to one of them. LocaleCatalog
 * builds its list of LocaleInfo records once, each holding a locale code, an optional fallback
 * code, an optional units setting and per-shot city name and year overrides keyed by string ids.
 * applyLocale takes one of these records, resolves which raw locale resource to open, loads it
 * into the locale manager, stores the code in Translations, triggers a refresh and then sets units
 * and time format. LocaleInfo.getCityName answers city lookups from the record's own map first and
 * from a shared default table second.
 */
package app.locale

import android.content.Context
import components.AppComponents
import i18n.Translations
import app.core.LocaleRefresher
import app.dates.TimeFormat
import app.dates.TimeFormatApplier
import core.Log
import core.AppServices
import app.units.UnitsSettings
import yo.app.R

object LocaleCatalog {
    /**
     * The list is built once, on first access, and Kotlin's default lazy mode synchronizes that
     * build. Translations.isArabicEnabled is read only at that moment, so changing the flag later
     * does not change the list.
     */
    private val localesLazy: Lazy<ArrayList<LocaleInfo>> = lazy { buildLocaleList() }
    /**
     * Every read returns the same ArrayList instance, so anything a caller adds or removes is seen
     * by all later readers.
     */
    val locales: ArrayList<LocaleInfo>
        get() = localesLazy.value

    /**
     * Builds 28 entries in a fixed order with "en" first and "uk" last, plus "ar" as a 29th when
     * the Arabic flag is on. Each entry's cities map holds only the shot ids it overrides; any
     * other id falls back to LocaleInfo's default table.
     */
    private fun buildLocaleList(): ArrayList<LocaleInfo> {
        val list = ArrayList<LocaleInfo>()
        val en = LocaleInfo()
        en.code = "en"
        en.fallbackCode = "en"
        en.cities.put("0", "Oxford")
        en.cities.put("8", "London")
        en.years.put("8", "1717")
        list.add(en)

        // No fallbackCode is set here, so applyLocale looks up the resource by "ru" itself; this
        // and "en_us" are the only entries whose units differ from the "metric" default.
        val ru = LocaleInfo()
        ru.code = "ru"
        ru.cities.put("0", "\u0415\u043a\u0430\u0442\u0435\u0440\u0438\u043d\u0431\u0443\u0440\u0433")
        ru.cities.put("2", "\u041d\u044c\u044e-\u0419\u043e\u0440\u043a")
        ru.cities.put("3", "\u0411\u0430\u043b\u0438")
        ru.cities.put("4", "\u0422\u043e\u043a\u0438\u043e")
        ru.cities.put("5", "\u041f\u0440\u0430\u0433\u0430")
        ru.cities.put("6", "\u041c\u0430\u043d\u0441\u0444\u0438\u043b\u0434")
        ru.cities.put("7", "\u0418\u043d\u0441\u0431\u0440\u0443\u043a")
        ru.cities.put("8", "\u041c\u043e\u0441\u043a\u0432\u0430")
        ru.years.put("8", "1080")
        // Keys "9", "10" and "11" repeat the same string as key "0".
        ru.cities.put("9", "\u0415\u043a\u0430\u0442\u0435\u0440\u0438\u043d\u0431\u0443\u0440\u0433")
        ru.cities.put("10", "\u0415\u043a\u0430\u0442\u0435\u0440\u0438\u043d\u0431\u0443\u0440\u0433")
        ru.cities.put("11", "\u0415\u043a\u0430\u0442\u0435\u0440\u0438\u043d\u0431\u0443\u0440\u0433")
        ru.units = "russia"
        list.add(ru)

        val enUs = LocaleInfo()
        enUs.code = "en_us"
        enUs.fallbackCode = "en"
        enUs.cities.put("0", "Harward")
        enUs.cities.put("3", "Hawaii")
        enUs.cities.put("8", "New York")
        enUs.years.put("8", "640")
        enUs.units = "us"
        list.add(enUs)

        val ja = LocaleInfo()
        ja.code = "ja"
        ja.cities.put("0", "\u4eac")
        ja.cities.put("3", "\u30d0\u30ea")
        ja.cities.put("4", "\u6771\u4eac\u90fd")
        ja.cities.put("5", "\u30d7\u30e9\u30cf")
        ja.cities.put("8", "\u6771\u4eac\u90fd")
        ja.years.put("8", "614")
        list.add(ja)

        // Like the other English variants, this loads the "en" resource and keeps its own city and
        // year overrides.
        val enAustralia = LocaleInfo()
        enAustralia.code = "en_australia"
        enAustralia.fallbackCode = "en"
        enAustralia.cities.put("0", "Sydney")
        enAustralia.cities.put("3", "Perth")
        enAustralia.cities.put("8", "Melbourne")
        enAustralia.years.put("8", "1879")
        enAustralia.setSouthernHemisphere(true)
        list.add(enAustralia)

        val enCanada = LocaleInfo()
        enCanada.code = "en_canada"
        enCanada.fallbackCode = "en"
        enCanada.cities.put("0", "Osoyoos")
        enCanada.cities.put("8", "Toronto")
        enCanada.years.put("8", "1930")
        list.add(enCanada)

        // Loads the "fr" resource through its fallbackCode while keeping its own city names, and
        // leaves units null so applyLocale picks "metric".
        val frCanada = LocaleInfo()
        frCanada.code = "fr_canada"
        frCanada.fallbackCode = "fr"
        frCanada.cities.put("0", "Quebec")
        frCanada.cities.put("8", "Montreal")
        frCanada.years.put("8", "1867")
        list.add(frCanada)

        val de = LocaleInfo()
        de.code = "de"
        de.cities.put("0", "M\u00fcnchen")
        de.cities.put("3", "Palma de Mallorca")
        de.cities.put("5", "Prag")
        de.cities.put("8", "M\u00fcnchen")
        de.years.put("8", "266")
        // LinkedHashMap keeps insertion order, so "7" comes after "8" when this map is iterated.
        de.cities.put("7", "Hamburg")
        de.cities.put("9", "K\u00f6ln")
        de.cities.put("10", "K\u00f6ln")
        de.cities.put("11", "K\u00f6ln")
        list.add(de)

        val fr = LocaleInfo()
        fr.code = "fr"
        fr.cities.put("0", "Bordeaux")
        fr.cities.put("8", "Paris")
        fr.years.put("8", "1061")
        list.add(fr)

        val it = LocaleInfo()
        it.code = "it"
        it.cities.put("0", "Bolzano")
        it.cities.put("5", "Praga")
        it.cities.put("8", "Firenze")
        it.years.put("8", "445")
        list.add(it)

        // Sets no year and no city for "8", so getCityName("8") here returns "New York" from the
        // default table.
        val da = LocaleInfo()
        da.code = "da"
        da.cities.put("0", "K\u00f8benhavn")
        da.cities.put("5", "Prag")
        list.add(da)

        val fi = LocaleInfo()
        fi.code = "fi"
        fi.cities.put("0", "Lappeenranta")
        fi.cities.put("5", "Praha")
        fi.cities.put("8", "Helsingfors")
        fi.years.put("8", "1850")
        list.add(fi)

        val no = LocaleInfo()
        no.code = "no"
        no.cities.put("0", "Troms\u00f8")
        no.cities.put("5", "Praha")
        no.cities.put("8", "Bergen")
        no.years.put("8", "1966")
        list.add(no)

        val sv = LocaleInfo()
        sv.code = "sv"
        sv.cities.put("0", "Vettershaga")
        sv.cities.put("5", "Prag")
        sv.cities.put("8", "Stockholm")
        sv.years.put("8", "1985")
        list.add(sv)

        val pt = LocaleInfo()
        pt.code = "pt"
        pt.cities.put("0", "T\u00f3quio")
        pt.cities.put("5", "Praga")
        pt.cities.put("8", "Porto")
        pt.years.put("8", "1919")
        list.add(pt)

        // Resolves to the "pt" resource, the same as plain "pt", with only the city and year
        // overrides differing.
        val ptBr = LocaleInfo()
        ptBr.code = "pt_br"
        ptBr.fallbackCode = "pt"
        ptBr.cities.put("0", "Gramado")
        ptBr.cities.put("3", "Bonito")
        ptBr.cities.put("5", "Praga")
        ptBr.cities.put("8", "Rio")
        ptBr.years.put("8", "1938")
        list.add(ptBr)

        val nl = LocaleInfo()
        nl.code = "nl"
        nl.cities.put("0", "De Bilt")
        nl.cities.put("4", "Tokio")
        nl.cities.put("5", "Praag")
        nl.cities.put("8", "Amsterdam")
        nl.years.put("8", "1824")
        list.add(nl)

        val es = LocaleInfo()
        es.code = "es"
        es.cities.put("0", "Huesca. Pirineo Aragon\u00e9s")
        es.cities.put("5", "Praag")
        es.cities.put("8", "Barcelona")
        es.years.put("8", "519")
        list.add(es)

        val tr = LocaleInfo()
        tr.code = "tr"
        tr.cities.put("0", "\u0130stanbul")
        tr.cities.put("3", "Antalya")
        tr.cities.put("5", "Prag")
        tr.cities.put("8", "\u0130stanbul")
        tr.years.put("8", "955")
        list.add(tr)

        val chs = LocaleInfo()
        chs.code = "chs"
        chs.cities.put("0", "\u5317\u4eac")
        chs.cities.put("3", "\u4e0a\u6d77")
        chs.cities.put("5", "\u5e03\u62c9\u683c")
        chs.cities.put("8", "\u5317\u4eac")
        chs.years.put("8", "1825")
        list.add(chs)

        val ko = LocaleInfo()
        ko.code = "ko"
        ko.cities.put("0", "\uc11c\uc6b8")
        ko.cities.put("5", "\ud504\ub77c\ud558")
        ko.cities.put("8", "\uc11c\uc6b8")
        ko.years.put("8", "925")
        list.add(ko)

        val el = LocaleInfo()
        el.code = "el"
        el.cities.put("0", "\u0391\u03b8\u03ae\u03bd\u03b1")
        el.cities.put("3", "\u039a\u03c1\u03ae\u03c4\u03b7\u03c2")
        el.cities.put("5", "\u03a0\u03c1\u03ac\u03b3\u03b1")
        el.cities.put("8", "\u0391\u03b8\u03ae\u03bd\u03b1")
        el.years.put("8", "1793")
        list.add(el)

        val cs = LocaleInfo()
        cs.code = "cs"
        cs.cities.put("0", "Karlovy Vary")
        cs.cities.put("5", "Praha")
        cs.cities.put("8", "Praha")
        cs.years.put("8", "495")
        list.add(cs)

        val sk = LocaleInfo()
        sk.code = "sk"
        sk.cities.put("0", "Bratislava")
        sk.cities.put("3", "Bali")
        sk.cities.put("5", "Praha")
        sk.cities.put("8", "Bratislava")
        sk.years.put("8", "1773")
        list.add(sk)

        val pl = LocaleInfo()
        pl.code = "pl"
        pl.cities.put("0", "Warszawa")
        pl.cities.put("3", "Bali")
        pl.cities.put("5", "Krak\u00f3w")
        pl.cities.put("8", "Warszawa")
        pl.years.put("8", "914")
        list.add(pl)

        val bg = LocaleInfo()
        bg.code = "bg"
        bg.cities.put("0", "\u0421\u043e\u0444\u0438\u044f")
        bg.cities.put("3", "\u0412\u0430\u0440\u043d\u0430")
        bg.cities.put("5", "\u041f\u0440\u0430\u0433\u0430")
        bg.cities.put("8", "\u0421\u043e\u0444\u0438\u044f")
        bg.years.put("8", "1855")
        list.add(bg)

        val hu = LocaleInfo()
        hu.code = "hu"
        hu.cities.put("0", "Budapest")
        hu.cities.put("3", "Bali")
        hu.cities.put("5", "Pr\u00e1ga")
        hu.cities.put("8", "Budapest")
        hu.years.put("8", "989")
        list.add(hu)

        val uk = LocaleInfo()
        uk.code = "uk"
        uk.cities.put("0", "\u041d\u0438\u043a\u043e\u043b\u0430\u0435\u0432")
        uk.cities.put("3", "\u041e\u0434\u0435\u0441\u0430")
        uk.cities.put("4", "\u0422\u043e\u043a\u0456\u043e")
        uk.cities.put("5", "\u041f\u0440\u0430\u0433\u0430")
        uk.cities.put("6", "\u0418\u043d\u043d\u0441\u0431\u0440\u0443\u043a")
        uk.cities.put("8", "\u041a\u0438\u0457\u0432")
        uk.years.put("8", "580")
        list.add(uk)

        // Because "ar" is appended last, the positions of the other 28 entries are the same
        // whether or not it is included.
        if (Translations.isArabicEnabled) {
            val ar = LocaleInfo()
            ar.code = "ar"
            ar.cities.put("0", "\u0623\u0643\u0633\u0641\u0648\u0631\u062f")
            ar.cities.put("3", "\u0634\u0631\u0645 \u0627\u0644\u0634\u064a\u062e")
            ar.cities.put("4", "\u0637\u0648\u0643\u064a\u0648")
            ar.cities.put("5", "\u0628\u0631\u0627\u063a")
            ar.cities.put("6", "\u0627\u0646\u0633\u0628\u0631\u0648\u0643")
            ar.cities.put("8", "Dubai")
            ar.years.put("8", "1910")
            list.add(ar)
        }

        return list
    }

    class LocaleInfo {
        @JvmField
        var code: String? = null
        @JvmField
        var fallbackCode: String? = null
        @JvmField
        var units: String? = null
        /**
         * Both maps are keyed by shot id strings such as "0" or "8"; each locale that fills years
         * sets only key "8".
         */
        val cities: MutableMap<String, String> = LinkedHashMap<String, String>()
        val years: MutableMap<String, String> = LinkedHashMap<String, String>()

        fun setSouthernHemisphere(southernHemisphere: Boolean) {
        }

        /**
         * Looks in this locale's overrides first, then in defaultCities. For "da", id "5" gives
         * "Prag" from its own map, while id "4" gives "Tokyo" from the defaults.
         */
        fun getCityName(shotId: String): String {
            var name = this.cities.get(shotId)
            if (name == null) {
                name = defaultCities.get(shotId)
            }
            // Throws IllegalStateException when the id is in neither map, for example "13", which
            // no default entry covers.
            return checkNotNull(name)
        }

        companion object {
            // City names used when a locale does not override a shot
            private val defaultCities: Map<String, String> = mapOf(
                "0" to "Oxford",
                "1" to "Oxford",
                "2" to "New York",
                "3" to "Bali",
                "4" to "Tokyo",
                "5" to "Prague",
                "6" to "Mansfield",
                "7" to "Innsbruck",
                "8" to "New York",
                "9" to "Budapest",
                "10" to "Oxford",
                "11" to "Oxford",
                "12" to "Prague"
            )
        }
    }

    @JvmStatic
    fun applyLocale(localeInfo: LocaleInfo) {
        // The resource is looked up by fallbackCode when one is set, otherwise by code. For
        // example, "en_us", "en_australia" and "en_canada" all load "en", and "pt_br" loads "pt".
        // That same resolved code is also what gets stored in Translations.
        val code = localeInfo.fallbackCode ?: localeInfo.code
        // Throws if both fallbackCode and code are null.
        checkNotNull(code)
        val context: Context = AppServices.getInstance().getContext()
        // The initial R.raw.locale is always replaced by the map entry; when the code has no entry
        // the method logs and returns, so no loader, Translations, units or time format state has
        // changed.
        var resourceId = R.raw.locale
        val localeMap: MutableMap<String, Int> = LocaleResources.getLocaleMap()
        localeMap.get(code)?.let { resourceId = it } ?: run {
            Log.log("locale not found, " + code)
            return
        }

        // Opened only after the code is known to map to a resource id.
        val stream = context.resources.openRawResource(resourceId)

        val components = AppComponents.getInstance()
        // Loads the new strings before the code is stored and before the refresh, so the refresh
        // runs only after both the strings and the code have been switched.
        components.getLocaleManager().load(stream, code)
        Translations.setLocaleCode(code)
        LocaleRefresher.refresh()
        // Entries that never set units, which is all but "ru" and "en_us", end up with "metric".
        UnitsSettings.setUnits(localeInfo.units ?: "metric")

        var timeFormat = TimeFormat.fromPattern("H:mm:ss")
        // The check uses code, not the resolved fallback, so only "en_us" switches from the
        // 24-hour "H" pattern to the 12-hour "h" pattern; "en", "en_australia" and "en_canada"
        // keep "H:mm:ss".
        if ((localeInfo.code == "en_us")) {
            timeFormat = TimeFormat.fromPattern("h:mm:ss")
        }
        // Throws if fromPattern returned null, before anything is passed to TimeFormatApplier.
        checkNotNull(timeFormat)
        TimeFormatApplier.setTimeFormat(timeFormat)
    }
}
