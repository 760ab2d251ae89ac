/*
 * Builds a plain ListView in code from the fragment-scoped GuideViewModel. The model outlives the
 * view, so the list loads once and a recreated view reuses it. Each row shows
 * LandscapeItem.toString() through simple_list_item_1. A tap passes the item to
 * GuideViewModel.select.
 */
package app.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import landscapes.LandscapeItem;

/**
 * The list in the new-landscapes dialog (R.id.fragment_container): loads the added landscapes into
 * GuideViewModel and reports the one the user taps.
 */
public class NewLandscapesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GuideViewModel model = ViewModelProviders.of(this).get(GuideViewModel.class);
        if (model.landscapeList.getValue() == null) {
            model.load();
        }
        ListView list = new ListView(inflater.getContext());
        // The adapter wraps the model's own list, which the load above ensures is set before this
        // line.
        ArrayAdapter<LandscapeItem> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, model.landscapeList.getValue());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> model.select(adapter.getItem(position)));
        return list;
    }
}
