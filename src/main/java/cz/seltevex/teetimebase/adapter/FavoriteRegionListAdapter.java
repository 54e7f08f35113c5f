/*
 * Lists favorite regions the same way as the course list. Each getView call inflates a fresh row
 * with the region name and a remove button tagged with its position. Taps on that button reach
 * onClick, which resolves the position against the current region list, hands the region and
 * position to the listener set through setListener, and then has the list redraw.
 */
package cz.seltevex.teetimebase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.Region;

import java.util.List;

public class FavoriteRegionListAdapter extends BaseAdapter implements View.OnClickListener {

    private List<Region> regions;
    private Context context;
    private LayoutInflater inflater;
    private FavoriteRegionListener selectedListener;

    public FavoriteRegionListAdapter(Context context, List<Region> regions) {
        super();
        this.context = context;
        this.regions = regions;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(FavoriteRegionListener selectedListener){
        this.selectedListener = selectedListener;
    }

    @Override
    public int getCount() {
        // Null regions count as zero rows, and getItem likewise returns null instead of indexing.
        return regions == null ? 0 : regions.size();
    }

    @Override
    public Object getItem(int position) {
        return regions == null ? null : regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.personal_setting_favorite_item, null);
        final Region region = regions.get(position);
        final TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
        final ImageButton removeFavoriteButton = (ImageButton) convertView.findViewById(R.id.removeFavoriteButton);

        nameTextView.setText(region.getName());
        nameTextView.setTag(position);
        removeFavoriteButton.setTag(position);
        
        removeFavoriteButton.setOnClickListener(this);
        
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag written in getView, so it indexes the same list that
        // drew the row.
        int position = (Integer) v.getTag();
        if (v instanceof ImageButton) {
            if(selectedListener != null) {
                selectedListener.onDeleteClick(regions.get(position), position);
            }
        }
        // Called after the listener, so any change the listener makes to regions shows up.
        notifyDataSetChanged();
    }
  
    public interface FavoriteRegionListener {
        public void onDeleteClick(Region region, int position);
    }
}
