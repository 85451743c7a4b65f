// Stand-in for the country picker library's CountryPicker (not served): a list of the ISO countries, embedded or as a dialog.
package com.countrypicker;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    /** Countries by ISO code, with English names. */
    public static Map<String, Country> getAllCountries(Context context) {
        Map<String, Country> countries = new TreeMap<>();
        for (String code : Locale.getISOCountries()) {
            countries.put(code, new Country(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH)));
        }
        return countries;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getShowsDialog()) {
            getDialog().setTitle(getArguments().getString("dialogTitle"));
        }
        final List<Country> countries = new ArrayList<>(getAllCountries(getActivity()).values());
        List<String> names = new ArrayList<>();
        for (Country c : countries) names.add(c.getName());
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country c = countries.get(position);
                if (listener != null) listener.onSelectCountry(c.getName(), c.getCode());
                if (getShowsDialog()) dismiss();
            }
        });
        return list;
    }
}
