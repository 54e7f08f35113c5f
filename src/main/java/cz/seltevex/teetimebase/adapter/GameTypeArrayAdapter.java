/*
 * Supplies the rows of a spinner of game types, building both the closed view and each drop-down
 * entry in getCustomView from round_spinner_item. The values "18" and "9" get a coloured icon with
 * that number and the holes caption; any other string is shown unchanged as the caption.
 */
package cz.seltevex.teetimebase.adapter;

import android.app.Activity;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;

import java.util.List;

public class GameTypeArrayAdapter extends ArrayAdapter<String> {
	
	Activity activity;
	List<String> gameTypes;
	/**
	 * Built from the activity; its drop-down inflater is used for every row, closed or open.
	 */
	private final ThemedSpinnerAdapter.Helper mDropDownHelper;
	
	public GameTypeArrayAdapter(Activity activity, int textViewResourceId, List<String> objects) {
		super(activity.getApplicationContext(), textViewResourceId, objects);
		this.activity = activity;
		this.gameTypes = objects;
		mDropDownHelper = new ThemedSpinnerAdapter.Helper(activity);
	}
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	/**
	 * Inflates a fresh row on each call, and convertView is not reused. For example, "9" gives a
	 * green icon reading 9 with the holes string as text, while "27" shows 27 as text and leaves
	 * the icon as the layout defines it.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = mDropDownHelper.getDropDownViewInflater();
		View row = inflater.inflate(R.layout.round_spinner_item, parent, false);

		String gameType = gameTypes.get(position);
		TextView icon = (TextView) row.findViewById(R.id.iconView);
		TextView text = (TextView) row.findViewById(R.id.roundTextView);
		text.setText(gameType);

		if(gameType.equals("18")) {
			icon.setBackgroundResource(R.color.blue);
			icon.setText("18");
			text.setText(activity.getString(R.string.holes));
		} else if(gameType.equals("9")) {
			icon.setBackgroundResource(R.color.green);
			icon.setText("9");
			text.setText(activity.getString(R.string.holes));
		}

		return row;
	}

}
