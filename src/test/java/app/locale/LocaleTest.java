/*
 * Checks how LocaleCatalog picks and applies a locale: at launch from the device configuration,
 * and later through applyLocale. applyLocale swaps the translation table, the units and the time
 * format together, and fires Translations.onLocaleChange once for each real change.
 * buildLocaleList is private, so it is reached by reflection and run twice, once with the static
 * isArabicEnabled flag set and once with it cleared, to compare the two lists. The locale helper
 * finds entries by code in the catalog's list, so every code passed to it must be in that list.
 */
package app.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.dates.TimeFormatApplier;
import app.units.UnitsSettings;

import core.AppServices;
import core.Log;

import i18n.Translations;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import testing.AppStart;

@RunWith(RobolectricTestRunner.class)
public class LocaleTest {
    @Rule
    public final AppStart app = new AppStart();

    /** The start applies the catalog locale of the device (en-US: en_us, with US units and a 12-hour clock). */
    @Test
    public void startAppliesDeviceLocale() {
        // Setting metric first means the later "us" result proves that the launch replaced the
        // units rather than keeping an earlier value.
        UnitsSettings.setUnits("metric");
        app.launch(null);
        assertEquals("us", UnitsSettings.getUnits());
        assertEquals("h:mm:ss", TimeFormatApplier.getTimeFormat().pattern);
        assertEquals("en", Translations.currentLocale().toString());
    }

    /** A Chinese device gets the catalog's chs (zh is its code on the device). */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void startAppliesChsOnChineseDevice() {
        app.launch(null);
        assertEquals("重试", Translations.translate("Retry"));
        // Translations is used only through static calls, so switching back to en keeps the
        // Chinese table from carrying into the tests that run next.
        LocaleCatalog.applyLocale(locale("en"));
    }

    @Test
    public void applyLoadsResolvedTableAndIgnoresUnknownCode() {
        // This test never launches the app through the rule, so the services are initialised by
        // hand before the catalog is used.
        AppServices.init(RuntimeEnvironment.getApplication());
        int[] refreshes = {0};
        // The counter sits in an array so that the lambda can increment it.
        EventListener<Event> listener = e -> refreshes[0]++;
        Translations.onLocaleChange.add(listener);
        LocaleCatalog.applyLocale(locale("ru"));
        assertEquals("Повторить", Translations.translate("Retry"));
        assertEquals("Прогноз погоды", Translations.localize("Weather forecast"));
        assertEquals("russia", UnitsSettings.getUnits());
        LocaleCatalog.LocaleInfo unknown = new LocaleCatalog.LocaleInfo();
        unknown.code = "xx";
        // An unknown code is only logged: the locale, the table and the counter all keep their ru
        // values, which is why refreshes is still 1 at the next check.
        LocaleCatalog.applyLocale(unknown);
        assertTrue(Log.dump().endsWith("locale not found, xx"));
        assertEquals("ru", Translations.currentLocale().toString());
        assertEquals("Повторить", Translations.translate("Retry"));
        assertEquals(1, refreshes[0]);
        // en_australia shares the en table but brings metric units and a 24-hour pattern; as the
        // second real change, it raises the count to 2.
        LocaleCatalog.applyLocale(locale("en_australia"));
        Translations.onLocaleChange.remove(listener);
        assertEquals("en", Translations.currentLocale().toString());
        assertEquals("Retry", Translations.translate("Retry"));
        assertEquals("metric", UnitsSettings.getUnits());
        assertEquals("H:mm:ss", TimeFormatApplier.getTimeFormat().pattern);
        assertEquals(2, refreshes[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void arabicLastOnlyWithFlagAndCityNamesFallBack() throws Exception {
        Method build = LocaleCatalog.class.getDeclaredMethod("buildLocaleList");
        build.setAccessible(true);
        Translations.isArabicEnabled = true;
        List<LocaleCatalog.LocaleInfo> on = (List<LocaleCatalog.LocaleInfo>) build.invoke(LocaleCatalog.INSTANCE);
        // The flag is cleared before any assertion, so a failing check cannot leave Arabic enabled
        // for later tests.
        Translations.isArabicEnabled = false;
        List<LocaleCatalog.LocaleInfo> off = (List<LocaleCatalog.LocaleInfo>) build.invoke(LocaleCatalog.INSTANCE);
        assertEquals("ar", on.get(on.size() - 1).code);
        assertEquals(off.size() + 1, on.size());
        assertFalse(off.stream().anyMatch(l -> "ar".equals(l.code)));
        assertEquals("London", off.get(0).getCityName("8"));
        assertEquals("Prague", off.get(0).getCityName("5"));
        assertThrows(IllegalStateException.class, () -> off.get(0).getCityName("13"));
    }

    /**
     * findFirst().get() throws NoSuchElementException when no entry has the code, so a misspelt
     * code fails at lookup rather than inside applyLocale.
     */
    private static LocaleCatalog.LocaleInfo locale(String code) {
        return LocaleCatalog.INSTANCE.getLocales().stream().filter(l -> code.equals(l.code)).findFirst().get();
    }
}
