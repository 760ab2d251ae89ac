/*
 * Hosts the main screen in a GuideHost fragment and routes launch intents, menu choices and Back
 * to it. onCreate sets up app services and the device locale before the framework restores
 * fragments, and it adds a new GuideHost only on a first launch. onNewIntent parses the input
 * again for a running instance and hands it to the host's alarm controller and opener. onResume
 * and onPause flip inTransition and fire the layout and screen events, and a wake lock taken for
 * an alarm lasts until releaseWakeLock or destruction.
 */
package yo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import app.dialogs.FiveStarRateDialog;
import app.locale.LocaleCatalog;
import app.navigation.ActivityInputParser;
import app.navigation.GuideHost;

import core.AppServices;

import i18n.Translations;

import java.util.Locale;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

import yo.app.R;

/**
 * The app's main activity: it shows the main screen (GuideHost), tells the guides when it leaves and
 * comes back to the screen, and keeps the screen on while it was launched for an alarm.
 */
public class MainActivity extends AppCompatActivity {
    /** Fires when the activity leaves the screen; running guides suspend. */
    public final EventDispatcher<Event> onScreenEvent = new EventDispatcher<>();
    /** Fires when the main layout is back on screen; running guides resume. */
    public final EventDispatcher<Event> onLayoutEvent = new EventDispatcher<>();
    /**
     * Starts as true because the activity is not in front until the first onResume.
     */
    private boolean inTransition = true;
    /**
     * Null until the first alarm. A released lock stays referenced and is replaced on the next
     * hold.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Stays null on a restored activity, because only a first create parses the intent.
     */
    private ActivityInputParser input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app's services come first: a restored GuideHost builds its stage in super.onCreate.
        AppServices.init(this);
        // Also runs before super.onCreate, so the locale is applied before any restored fragment
        // is created.
        applyDeviceLocale();
        super.onCreate(savedInstanceState);
        // A restored activity keeps its screen; a new one reads its intent.
        if (savedInstanceState == null) {
            input = parse(getIntent());
            // android.R.id.content is the id that getHost looks up later, so the host must sit
            // there.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GuideHost()).commit();
        }
    }

    /**
     * Applies the catalog's locale of the device language: language_country by the country's code (en_us) or English
     * name (en_canada), else the language, else English. The catalog names Chinese chs and Norwegian Bokmål no.
     */
    private void applyDeviceLocale() {
        // Only the first, preferred device locale counts.
        Locale device = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        String language = device.getLanguage().equals("zh") ? "chs" : device.getLanguage().equals("nb") ? "no" : device.getLanguage();
        // For a French device in Canada the candidates are fr_CA, fr_Canada, fr and en, and
        // findLocale lowercases them to fr_ca and fr_canada before matching.
        LocaleCatalog.applyLocale(findLocale(language + "_" + device.getCountry(),
                language + "_" + device.getDisplayCountry(Locale.ENGLISH), language, "en"));
    }

    /** The catalog's locale of the first code it holds. */
    private static LocaleCatalog.LocaleInfo findLocale(String... codes) {
        // Candidates are tried in the given order, each against every catalog entry. A country
        // match therefore wins over a bare language even when the catalog lists the language
        // first.
        for (String code : codes) {
            for (LocaleCatalog.LocaleInfo info : LocaleCatalog.INSTANCE.getLocales()) {
                // Only the candidate is lowercased, so catalog codes match only if they are
                // already lowercase.
                if (code.toLowerCase(Locale.ROOT).equals(info.code)) return info;
            }
        }
        // When nothing matches, not even en, null is passed to LocaleCatalog.applyLocale.
        return null;
    }

    /** Keeps the screen on for the alarm the alarm controller found, until it releases it. */
    public void holdScreenForAlarm() {
        // A lock that is still held is kept, so repeated alarms never acquire a second one.
        if (!isWakeLockHeld()) {
            PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, instead of only
            // keeping it from going off.
            wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "yo:alarm");
            // Held until releaseWakeLock, which onDestroy also calls.
            wakeLock.acquire();
        }
    }

    /** What the launch intent asked for; null when it could not be read. */
    public ActivityInputParser getInput() {
        return input;
    }

    /** Reads the intent; input the app cannot open is told to the user and otherwise ignored. */
    private ActivityInputParser parse(Intent intent) {
        ActivityInputParser parser = new ActivityInputParser();
        try {
            // On success the parser itself is returned, now holding the parsed input.
            parser.parse(intent);
            return parser;
        } catch (YoActivityInputException e) {
            // The exception message is looked up as a translation key, just like the title and the
            // button.
            new AlertDialog.Builder(this)
                    .setTitle(Translations.translate("Error"))
                    .setMessage(Translations.translate(e.getMessage()))
                    .setPositiveButton(Translations.translate("OK"), null)
                    .show();
            // A null result reaches getHost().open in onNewIntent unchanged.
            return null;
        }
    }

    private GuideHost getHost() {
        // Finds the fragment that onCreate added in android.R.id.content.
        return (GuideHost) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A new launch of the running activity: an alarm, or another location or file to show. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this launch rather than the first one.
        setIntent(intent);
        input = parse(intent);
        // The alarm controller gets the raw intent and reads the alarm extras itself, before the
        // host opens the parsed input.
        getHost().getAlarmController().handleAlarmIntent(intent);
        getHost().open(input);
    }

    /** The more menu (MoreMenuController opens it): the landscape catalog, the rate dialog and the app's settings. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Titles in the menu resource are translation keys, and they are replaced by their
        // translations on each inflate.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setTitle(Translations.translate(menu.getItem(i).getTitle().toString()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.landscapes) {
            getHost().openLandscapePicker();
        } else if (item.getItemId() == R.id.rate) {
            new FiveStarRateDialog(getHost()).showRateDialog();
        } else if (item.getItemId() == R.id.settings) {
            getHost().openSettings();
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Handled items return true so the framework stops looking.
        return true;
    }

    /** Back returns to the previous location; with none left the app closes. */
    @Override
    public void onBackPressed() {
        if (!getHost().getBackStackController().goBack()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the dispatch, so layout listeners already see the activity in front.
        inTransition = false;
        onLayoutEvent.dispatch(new Event("layout"));
    }

    @Override
    protected void onPause() {
        // Set before the dispatch and before super.onPause, so screen listeners already read
        // isInTransition as true.
        inTransition = true;
        onScreenEvent.dispatch(new Event("screen"));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees a lock that an alarm left held when the activity goes away.
        releaseWakeLock();
        super.onDestroy();
    }

    /** True while the activity is not (yet, or no longer) in front. */
    public boolean isInTransition() {
        return inTransition;
    }

    public boolean isWakeLockHeld() {
        // False both before the first alarm and after a release.
        return wakeLock != null && wakeLock.isHeld();
    }

    public void releaseWakeLock() {
        if (isWakeLockHeld()) {
            wakeLock.release();
        }
    }
}
