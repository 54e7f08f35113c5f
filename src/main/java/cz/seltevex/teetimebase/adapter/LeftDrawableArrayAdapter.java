/*
 * Spinner adapter whose closed view shows each item's toString() text with one fixed drawable on
 * its left; drop-down rows are left to ArrayAdapter's default handling of textViewResourceId.
 */
package cz.seltevex.teetimebase.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;

import java.util.ArrayList;
import java.util.List;

public class LeftDrawableArrayAdapter<T> extends ArrayAdapter<T> {
	
	List<T> datas = new ArrayList<T>();
	int iconRes;
	Activity activity;
	
	public LeftDrawableArrayAdapter(Activity activity, int textViewResourceId, List<T> objects, int iconRes) {
		super(activity.getApplicationContext(), textViewResourceId, objects);
		
		this.datas = objects;
		this.iconRes = iconRes;
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// The root of sex_spinner_item must be a TextView, or this cast throws ClassCastException.
		TextView row = (TextView) inflater.inflate(R.layout.sex_spinner_item, parent, false);

		T data = datas.get(position);
		// iconRes is a drawable resource id placed on the left, and the three zeros leave the
		// other sides empty.
		row.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		row.setText(data.toString());

		return row;
	}

}
