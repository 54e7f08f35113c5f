/*
 * Feeds a sticky-header filter list with four consecutive sections: states, reservations, game
 * types and regions. Each position is mapped to its section by comparing it with cumulative
 * section sizes. getView, getHeaderView and getHeaderId all use the same boundaries, so each row
 * sits under the matching header. Regions are loaded from RegionDataSource for the current states.
 * The checked state comes from the shared FilterManager for reservations, game types and regions,
 * and from the State object itself for states.
 */
package cz.seltevex.teetimebase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.datasource.RegionDataSource;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.filter.FilterManager;
import cz.seltevex.teetimebase.model.filter.GameType;
import cz.seltevex.teetimebase.model.filter.GameTypes;
import cz.seltevex.teetimebase.model.filter.Reservation;
import cz.seltevex.teetimebase.model.filter.Reservations;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FilterListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private FilterManager filterManager;
    private LayoutInflater inflater;

    private List<State> states;
    private List<Region> regions;
    private List<GameType> gameTypes;
    private List<Reservation> reservations;

    private Context context;

    public FilterListAdapter(Context context, List<State> states) {
        this.states = states;
        this.inflater = LayoutInflater.from(context);
        this.filterManager = FilterManager.getinstance(context);
        // States are assigned before this call because updateRegions queries regions by them.
        this.updateRegions(context);
        this.gameTypes = new GameTypes().getGameTypes();
        this.reservations = new Reservations().getDefaultReservations();
        this.context = context;
    }

    /**
     * Clears and refills the same list instance rather than replacing it. The data source is
     * opened before the query and closed after it.
     */
    public void updateRegions(Context context) {

        if (regions == null) {
            regions = new ArrayList<>();
        }

        RegionDataSource regionDataSource;
        regionDataSource = new RegionDataSource(context);
        regionDataSource.open();
        regions.clear();
        regions.addAll(regionDataSource.getRegionsByStates(states));
        regionDataSource.close();

    }

    public List<State> getStates() {
        return states;
    }

    @Override
    public int getCount() {
        // The sum order differs from the display order (states, reservations, game types,
        // regions), but only the total matters here.
        return reservations.size() + gameTypes.size() + regions.size() + states.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object filterItem;
        ViewHolder holder;
        boolean itemIsFiltered = false;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.filter_row, parent, false);
            convertView.setTag(holder);

            holder.textView = (CheckedTextView) convertView.findViewById(R.id.filterTextView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With 2 states, 3 reservations and 4 game types, positions 0 to 1 are states, 2 to 4
        // reservations, 5 to 8 game types and 9 onward regions, so position 10 is regions.get(1).
        // The checks run from the last section back, so each test needs only a lower bound.
        if (position >= (reservations.size() + gameTypes.size() + states.size())) {
            filterItem = regions.get(position - (reservations.size() + gameTypes.size() + states.size()));
            holder.textView.setText(((Region) filterItem).getName());
            // A region counts as checked when the FilterManager lookup under its id is non-null.
            // Game types and reservations are looked up the same way by their index.
            itemIsFiltered = filterManager.getRegions().get(((Region) filterItem).getId().intValue()) != null;
            // The model object is stored on the text view under a keyed tag, separate from the
            // holder kept in the plain tag of the row.
            holder.textView.setTag(R.id.tag_filter_item_view_holder, ((Region) filterItem));
        } else if (position >= (reservations.size() + states.size())) {
            filterItem = gameTypes.get(position - reservations.size() - states.size());
            holder.textView.setText(((GameType) filterItem).getTagName());
            itemIsFiltered = filterManager.getGameTypes().get(((GameType) filterItem).getIndex().intValue()) != null;
            holder.textView.setTag(R.id.tag_filter_item_view_holder, ((GameType) filterItem));
        } else if (position >= states.size()) {
            filterItem = reservations.get(position - states.size());
            holder.textView.setText(((Reservation) filterItem).getTagName());
            itemIsFiltered = filterManager.getReservations().get(((Reservation) filterItem).getIndex().intValue()) != null;
            holder.textView.setTag(R.id.tag_filter_item_view_holder, ((Reservation) filterItem));
        } else {
            filterItem = states.get(position);
            holder.textView.setText(((State) filterItem).getName());
            // States keep their own filtered flag instead of a FilterManager entry.
            itemIsFiltered = ((State) filterItem).getIsActiveFiltered();
            holder.textView.setTag(R.id.tag_filter_item_view_holder, ((State) filterItem));
        }

        // Set on every bind so that a recycled row does not keep the check of the row it showed
        // before.
        holder.textView.setChecked(itemIsFiltered);
        return convertView;
    }

    private String getStringResourceByName(String aString) {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no string resource has that name, in which case the name
        // itself is returned.
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        if (resId == 0) {
            return aString;
        } else {
            return context.getString(resId);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.filter_header, parent, false);
            // The header holder uses a keyed tag, so it cannot clash with the plain tag used for
            // row holders.
            convertView.setTag(R.id.tag_filter_header_view_holder, holder);
            holder.textView = (TextView) convertView.findViewById(R.id.filterHeader);
        } else {
            holder = (HeaderViewHolder) convertView.getTag(R.id.tag_filter_header_view_holder);
        }
        // header text by section
        if (position >= (reservations.size() + gameTypes.size() + states.size())) {
            holder.textView.setText(R.string.regions_filter_header);
        } else if (position >= (reservations.size() + states.size())) {
            holder.textView.setText(R.string.game_type_header);
        } else if (position >= (states.size())) {
            holder.textView.setText(R.string.reservation_filter_header);
        } else {
            holder.textView.setText(R.string.states_filter_header);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // one fixed header id per section
        if (position >= (reservations.size() + gameTypes.size() + states.size())) {

            // Header ids are fixed per section and differ between sections, so the sticky-header
            // list groups all rows of a section under one header.
            return 200;
        } else if (position >= (reservations.size() + states.size())) {

            return 300;
        } else if (position >= (states.size())) {

            return 400;
        } else {

            return 500;
        }
    }

    class HeaderViewHolder {
        TextView textView;
    }

    class ViewHolder {
        CheckedTextView textView;
    }
    
}
