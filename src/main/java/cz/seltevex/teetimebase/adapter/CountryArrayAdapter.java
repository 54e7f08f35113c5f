/*
 * Shows states in a spinner as text with a flag icon on the left, using the same view for the
 * closed spinner and its drop-down. Each call inflates a new row and ignores any recycled view.
 * The flag is picked by matching the state ID against fixed values, and a state with no match
 * shows its name alone.
 */
package cz.seltevex.teetimebase.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.State;

import java.util.List;

/**
 * Nastavuje ve spinneru nazvy zemi s vlajkami
 */
public class CountryArrayAdapter extends ArrayAdapter<State> {

    Activity activity;
    List<State> states;

    public CountryArrayAdapter(Activity context, int textViewResourceId, List<State> obj) {
        // The base adapter gets the application context, while rows are inflated through the
        // activity's layout inflater.
        super(context.getApplicationContext(), textViewResourceId, obj);
        this.activity = context;
        this.states = obj;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        TextView sex = (TextView) this.activity.getLayoutInflater().inflate(R.layout.sex_spinner_item, parent, false);
        State country = this.states.get(position);

        // IDs 1 and 24410826 both get flag_czech, and 5 and 28168259 both get flag_slovak. Since
        // every row is newly inflated, unmatched IDs need no reset of an old drawable.
        if (country.getId() == 1 || country.getId() == 24410826) {
            sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_czech, 0, 0, 0);
        } else if (country.getId() == 5 || country.getId() == 28168259) {
            sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_slovak, 0, 0, 0);
        } else if (country.getId() == 81559387) {
            sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_austria, 0, 0, 0);
        } else if (country.getId() == 331355401) {
            sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_italy, 0, 0, 0);
        }

        sex.setText(country.getName());

        return sex;
    }
}
