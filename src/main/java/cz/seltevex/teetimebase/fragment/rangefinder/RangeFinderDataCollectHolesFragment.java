/*
 * Lists the holes held by the CourseHolesDataManager singleton, which the configuration screen
 * fills, showing for each hole whether its data is complete or how many values are missing.
 * Clicking a hole makes it the manager's current hole and opens RangeFinderDataCollectMapActivity.
 * onResume reloads the list from the manager, so changes made on the map screen appear on return.
 */
package cz.seltevex.teetimebase.fragment.rangefinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.RangeFinderDataCollectMapActivity;
import cz.seltevex.teetimebase.model.rangefinder.CourseHolesDataManager;
import cz.seltevex.teetimebase.model.rangefinder.HoleData;

public class RangeFinderDataCollectHolesFragment extends ListFragment {

	HolesListAdapter adapter;

	private CourseHolesDataManager holesDataManager = CourseHolesDataManager.getInstance();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts empty and is filled from the singleton's current holes.
		adapter = new HolesListAdapter(getActivity());
		adapter.addAll(holesDataManager.getAllHoles());
		setListAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing first keeps rows from doubling, since onResume also runs right after the first
		// fill.
		adapter.clear();
		adapter.addAll(holesDataManager.getAllHoles());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// open map activity
		Integer tournamentId = (Integer) v.getTag(R.id.tag_course_detail_id);

		Intent i = new Intent(getActivity(), RangeFinderDataCollectMapActivity.class);
		// The list position is used as the index into the manager's holes, and the hole is set as
		// current before the map activity starts so that it can read it.
		holesDataManager.setCurrent(holesDataManager.getHoleData(position));
		startActivity(i);
	}


	/**
	 * Inflates a new row for each position. Complete holes show the complete label with status_ok;
	 * others show need_params filled with the missing-value count, plus status_bad.
	 */
	public class HolesListAdapter extends ArrayAdapter<HoleData> {

		private Activity activity;

		public HolesListAdapter(Activity activity) {
			super(activity, R.layout.two_line_with_value_row_item);
			this.activity = activity;
		}

		@Override
		@NonNull
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			HoleData r = getItem(position);
			View row = activity.getLayoutInflater().inflate(R.layout.two_line_with_value_row_item, parent, false);
			// A null item leaves the inflated row unfilled.
			if (r != null) {
				((TextView) row.findViewById(R.id.nameTextView)).setText(r.getNameFormatted(getContext()));
				TextView club = ((TextView) row.findViewById(R.id.clubTextView));
				club.setText((r.isComplete())?getString(R.string.complete):String.format(getString(R.string.need_params),String.valueOf(r.getMissingValues())));
				TextView tvHcp = ((TextView) row.findViewById(R.id.hcpTextView));
				// A single space keeps the text empty so that only the status drawable shows.
				tvHcp.setText(" ");
				tvHcp.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, (r.isComplete())?R.drawable.status_ok:R.drawable.status_bad), null, null, null);
			}

			return row;
		}

	}

}
