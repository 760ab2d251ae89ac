/*
 * Opens a search dialog from two HUD triggers, the header location button's exit signal and the
 * search bar's action, and makes the picked result the shown location. Each open builds new lists
 * and a new adapter, so nothing carries over between dialogs. Server records arrive asynchronously
 * into records, and match filters them against the query into matches and names. The two lists are
 * kept index for index, so a tap on row n selects matches.get(n). select then registers the
 * record, selects it in the stage model, refreshes the stage and records it on the back stack.
 */
package app.navigation;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.landscape.hud.HeaderLocationController;
import app.landscape.hud.LandscapeViewHost;

import i18n.Translations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import locations.LandscapeManager;
import locations.LocationRecord;
import locations.LocationWebClient;

import stage.StageController;

/**
 * The location search, opened by a tap on the header's location button or the TV search bar's
 * action: a text field and the server's locations whose name holds its text. The one chosen is
 * shown and put on the back stack. While no location is chosen yet, the header invites the search.
 */
class LocationSearch {
    private final GuideHost host;

    LocationSearch(GuideHost host) {
        this.host = host;
        LandscapeViewHost hud = host.getStage().getHud().getLandscapeView();
        HeaderLocationController button = hud.getHeaderController().getLocationController();
        button.exitSignal.addListener(e -> open());
        hud.getSearchBar().actionSignal.addListener(e -> open());
        // While the model still needs a first location, the header button is put into its initial
        // search state as soon as the search is constructed.
        if (host.getStage().getModel().getLocation().isSearchRequired()) {
            button.enterInitialSearch();
        }
    }

    private void open() {
        Context context = host.requireActivity();
        List<LocationRecord> records = new ArrayList<>();
        List<LocationRecord> matches = new ArrayList<>();
        ArrayAdapter<String> names = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        EditText query = new EditText(context);
        // Rebuilds both result lists from scratch. An empty or blank query gives no rows at all
        // rather than every record.
        Runnable match = () -> {
            String text = query.getText().toString().trim().toLowerCase(Locale.ROOT);
            matches.clear();
            names.clear();
            for (LocationRecord record : records) {
                // Both sides are lowercased with Locale.ROOT and tested as a substring, so "lon"
                // finds "London".
                if (!text.isEmpty() && record.getName().toLowerCase(Locale.ROOT).contains(text)) {
                    matches.add(record);
                    names.add(record.getName());
                }
            }
        };
        query.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                match.run();
            }
        });
        // Matching runs again when the records arrive, so a query typed before the load completes
        // still gets its rows.
        LocationWebClient.load(loaded -> {
            records.addAll(loaded);
            match.run();
        });
        new AlertDialog.Builder(context)
                .setTitle(Translations.translate("Search for a location"))
                .setView(query)
                .setAdapter(names, (dialog, which) -> select(matches.get(which)))
                .show();
    }

    /** Shows the location, which Back leaves for the one shown before. */
    private void select(LocationRecord record) {
        StageController stage = host.getStage();
        // The record is added to LandscapeManager before the model selects its id.
        LandscapeManager.add(record);
        stage.getModel().getLocation().selectLocation(record.getId(), true);
        stage.refreshStage(true);
        // The back stack is told last, after the stage already shows the new location.
        host.getBackStackController().onLocationSelect(record.getId(), false);
    }
}
