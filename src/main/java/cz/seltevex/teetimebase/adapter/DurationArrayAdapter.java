/*
 * Shows integer durations in a spinner, writing each number followed by "minut", in both the
 * closed view and the drop-down. It reuses the recycled view when one is given and inflates a new
 * one otherwise.
 */
package cz.seltevex.teetimebase.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;

import java.util.ArrayList;
import java.util.List;

public class DurationArrayAdapter extends ArrayAdapter<Integer> {

    List<Integer> times = new ArrayList<Integer>();
    Activity activity;

    public DurationArrayAdapter(Activity context, int textViewResourceId, List<Integer> obj) {
        // The base adapter gets the application context, while new rows are inflated through the
        // activity's layout inflater.
        super(context.getApplicationContext(), textViewResourceId, obj);
        this.times = obj;
        this.activity = context;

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

        // A recycled view is cast and reused as is, so it must be a TextView from this adapter's
        // layout.
        TextView visibility = (TextView) convertView;
        if (visibility == null) {
            visibility = (TextView) this.activity.getLayoutInflater().inflate(R.layout.dropdown_nav_item, parent, false);
        }

        // The value 90 becomes "90 minut"; the word is fixed in code and not read from resources.
        visibility.setText(String.format("%d minut", times.get(position)));

        return visibility;
    }

}
