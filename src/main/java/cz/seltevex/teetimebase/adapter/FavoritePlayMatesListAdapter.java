/*
 * Backs a favorite-players list that, outside search mode, lays out the user's play mates, a
 * section title, then either a button to load the players who have the user in favorites or those
 * players themselves, and finally an explanation row. getCount sizes this layout from the two
 * lists and the loaded and loading flags. getItemViewType maps each position to one of five row
 * types from the same values. getPlayerCell and onClick turn a position back into a list index the
 * same way. The lists and flags are set from outside, and a change to them shows once the list
 * redraws, which onClick triggers through notifyDataSetChanged.
 */
package cz.seltevex.teetimebase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.Sex;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.ws.TeeTimeRestClient;

import java.util.List;

public class FavoritePlayMatesListAdapter extends BaseAdapter implements View.OnClickListener {

    private List<PlayMate> playMates;
    private List<PlayMate> playersHavingYouInFavorite;
    private Context context;
    private LayoutInflater inflater;
    private FavoritePlayMatesListener selectedListener;

    /**
     * Controls whether each player row shows its remove button; off by default.
     */
    private boolean showTrash = false;
    /**
     * When true, the section after the title holds the players who favorite the user, in place of
     * the load button.
     */
    private boolean isOtherPlayersAlreadyLoaded;
    /**
     * When true, rows between the title and the last row render as the loading row.
     */
    private boolean isOtherPlayerSectionLoading;
    /**
     * Makes the load-button row inflate an empty layout instead of the button.
     */
    private boolean hideLoadHasYouInPlayMates = false;
    /**
     * In search mode getCount returns only the play mates, so every position falls in the
     * player-row range.
     */
    private boolean adapterForSearch = false;

    public FavoritePlayMatesListAdapter(Context context, List<PlayMate> playMates) {
        super();
        this.context = context;
        this.playMates = playMates;
        inflater = LayoutInflater.from(context);
    }

    public List<PlayMate> getPlayersHavingYouInFavorite() {
        return playersHavingYouInFavorite;
    }

    public void setPlayersHavingYouInFavorite(List<PlayMate> playersHavingYouInFavorite) {
        this.playersHavingYouInFavorite = playersHavingYouInFavorite;
    }

    public boolean isOtherPlayersAlreadyLoaded() {
        return isOtherPlayersAlreadyLoaded;
    }

    public void setOtherPlayersAlreadyLoaded(boolean isOtherPlayersAlreadyLoaded) {
        this.isOtherPlayersAlreadyLoaded = isOtherPlayersAlreadyLoaded;

    }

    public boolean isOtherPlayerSectionLoading() {
        return isOtherPlayerSectionLoading;
    }

    public void setOtherPlayerSectionLoading(boolean isOtherPlayerSectionLoading) {
        this.isOtherPlayerSectionLoading = isOtherPlayerSectionLoading;
    }

    public void setShowTrash(boolean showTrash) {
        this.showTrash = showTrash;
    }

    public void setOnRegistrationSelectedListener(FavoritePlayMatesListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setHideLoadHasYouInPlayMates(boolean hideLoadHasYouInPlayMates) {
        this.hideLoadHasYouInPlayMates = hideLoadHasYouInPlayMates;
    }

    public boolean isAdapterForSearch() {
        return adapterForSearch;
    }

    public void setAdapterForSearch(boolean adapterForSearch) {
        this.adapterForSearch = adapterForSearch;
    }

    @Override
    public int getCount() {
        // Search mode has no title, button or explanation rows; playMates must not be null here
        // because size() is called directly.
        if (isAdapterForSearch()) {
            return (playMates.size());
        } else {
            int count = 0;

            // With 3 play mates and nothing loaded this gives 3 + 3 = 6 rows: players at 0 to 2,
            // title at 3, button at 4 and explanation at 5. With no play mates none of the fixed
            // rows are counted.
            if (playMates != null && playMates.size() > 0) {
                // radky hracu
                count += playMates.size();

                // pro explanationRow
                count += 1;

                // pro section title row
                count += 1;

                // pro load button / loading row
                count += 1;
            }

            // Once loaded, the other players replace the button row. For example, 3 play mates and
            // 2 such players give 6 + 2 - 1 = 7 rows, with those players at 4 and 5 and the
            // explanation at 6.
            if (isOtherPlayersAlreadyLoaded) {
                // nemam co loadit nebo jsem to uz loadnul?

                if (playersHavingYouInFavorite != null && playersHavingYouInFavorite.size() > 0) {
                    // pridam hrace, kteri me maji v oblibenych
                    count += playersHavingYouInFavorite.size();
                }

                // pro load button
                count -= 1;
            }

            return count;
        }
    }

    @Override
    public Object getItem(int position) {
        return playMates == null ? null : playMates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types are numbered 0 to 4 by getItemViewType: player, loading, section title, load
        // button and explanation.
        return 5;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only player rows and the load-button row are clickable; the loading, title and
        // explanation rows are not.
        switch (getItemViewType(position)) {
            case 0:
                return true;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // player cell
        if (playMates != null && position < playMates.size()) {
            // Any position below playMates.size() is a play-mate row, whatever the flags say.
            return 0;
        }

        // While loading, every row between the title and the last row reports the loading type.
        if (isOtherPlayerSectionLoading && playMates != null && position > playMates.size() && position < getCount() - 1) {
            // With 3 play mates and 6 rows, only position 4, the button slot, matches, so the
            // button is drawn as the loading row.
            return 1;
        }

        // The last position skips this block and gets the explanation type.
        if (position < getCount() - 1) {
            // Nejde o posledni cellu

            if (isOtherPlayersAlreadyLoaded) {
                // Mam load other player section, bud primo data nebo buttonLoad

                if (playMates != null && position == playMates.size()) {
                    // naplnim daty sectionTitleCell
                    return 2;
                }

                // Subtracting the play mates and the title row gives the index into the other
                // players. With 3 play mates, position 5 maps to index 1. Positions past the end
                // of that list, before the last row, get the explanation type.
                if ((position - playMates.size() - 1) < playersHavingYouInFavorite.size()) {
                    return 0;
                } else {
                    return 4;
                }
            } else {
                // Nemam load other player section


                if (playMates != null && playMates.size() > 0) {

                    // When nothing is loaded, the slot right after the play mates is the title and
                    // the slot after that is the load button.
                    if (position == playMates.size()) {
                        // naplnim daty sectionTitleCell
                        return 2;
                    } else {
                        return 3;
                    }
                }
            }
        }


        // Also reached when there are no play mates and nothing is loaded.
        return 4; // explanation cell
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                // player cell
                return getPlayerCell(position, convertView);
            case 1:
                // loading cell
                return getLoadingCell(convertView);
            case 2:
                // sectionTitleCell
                return getOtherPlayersHeaderCell(convertView);    
            case 3:
                // Naplnim daty button other player
                return getLoadOtherPlayerCell(convertView);
            default:
                return getExplanationCell(convertView);
        }
    }

    private View getPlayerCell(int position, View convertView) {
        PlayMate playMate;
        // Uses the same position-to-index mapping as getItemViewType: the other players start one
        // past the title row, so position playMates.size() + 1 is their index 0.
        if (position < playMates.size()) {
            playMate = playMates.get(position);
        } else {
            playMate = playersHavingYouInFavorite.get(position - playMates.size() - 1);
        }

        PlayMateViewHolder holder;
        if (convertView != null && convertView.getTag() == null) {
            holder = (FavoritePlayMatesListAdapter.PlayMateViewHolder) convertView.getTag();
        } else {
            // inflate cell
            convertView = inflater.inflate(R.layout.personal_setting_favorite_playmate_item, null);

            // holder
            holder = new PlayMateViewHolder();
            holder.removeFavoriteButton = (ImageButton) convertView.findViewById(R.id.removeFavoriteButton);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.golferIdTextView = (TextView) convertView.findViewById(R.id.golferIdTextView);
            holder.hcpTextView = (TextView) convertView.findViewById(R.id.hcpTextView);
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.photoImageView);
            holder.friendshipTypeImageView = (ImageView) convertView.findViewById(R.id.friendshipTypeImageView);
            // The holder caches the row's child views and is stored as the row's tag.
            convertView.setTag(holder);
        }

        try {
            // A NullPointerException from this line is swallowed, and the name text is left as it
            // was.
            holder.nameTextView.setText(playMate.getSecondName() + " " + playMate.getFirstName());
        } catch (NullPointerException e) {
        }
        // Female players get the female placeholder; every other value of getSex gets the default
        // one.
        int resourcePlaceholderImg = (playMate.getSex() == Sex.FEMALE) ? R.drawable.empty_contact_female_small : R.drawable.empty_contact_small;

        holder.nameTextView.setTag(position);
        // The position tag is read back in onClick and mapped to a playmate as above.
        holder.removeFavoriteButton.setTag(position);
        holder.golferIdTextView.setText(playMate.getMemberNumber());
        holder.hcpTextView.setText("HCP " + playMate.getHcp());

        holder.removeFavoriteButton.setOnClickListener(this);
        // Any pending request is cancelled and the placeholder is set first, so it stays visible
        // until Picasso finishes or when no photo is loaded.
        Picasso.with(context).cancelRequest(holder.photoImageView);
        holder.photoImageView.setImageResource(resourcePlaceholderImg);

        // Each friendship type picks its badge drawable, and NONE hides the badge view instead.
        switch (playMate.getFriendshipType()) {
            case HISFAVORITE:
                holder.friendshipTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_his_favorite));
                break;
            case MUTUAL:
                holder.friendshipTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mutual_favorite));
                break;
            case MYFAVORITE:
                holder.friendshipTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_my_favorite));
                break;
            case NONE:
                holder.friendshipTypeImageView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Starts the photo load only after the placeholder has been set above.
        loadGolferPhoto(playMate.getId(), holder.photoImageView, resourcePlaceholderImg);

        // Visibility follows the adapter-wide showTrash flag and is applied again on every bind.
        if (showTrash) {
            holder.removeFavoriteButton.setVisibility(View.VISIBLE);
        } else {
            holder.removeFavoriteButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    private View getLoadOtherPlayerCell(View convertView) {
        if (convertView == null) {
            // This flag is checked only when a new view is inflated; a recycled view keeps
            // whichever layout it was created with.
            if (hideLoadHasYouInPlayMates) {
                convertView = inflater.inflate(R.layout.empty_layout, null);
            } else {
                convertView = inflater.inflate(R.layout.player_finder_having_you_in_favorite_button_row, null);
            }
        }

        return convertView;
    }

    private View getLoadingCell(View convertView) {
        if (convertView == null) {
            // Loading, title and explanation rows carry no data, so a recycled view is returned
            // unchanged.
            convertView = inflater.inflate(R.layout.player_finder_loading_row, null);
        }

        return convertView;
    }

    private View getOtherPlayersHeaderCell(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.player_finder_having_you_in_favorite_section_title_row, null);
        }

        return convertView;
    }

    private View getExplanationCell(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.player_finder_explanation_row, null);
        }

        return convertView;
    }

    public List<PlayMate> getPlayMates() {
        return playMates;
    }

    public void setPlayMates(List<PlayMate> playMates) {
        this.playMates = playMates;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position written in getPlayerCell.
        int position = (Integer) v.getTag();
        if (v instanceof ImageButton) {
            if (selectedListener != null) {
                // Maps the position stored as the view's tag to the same list getPlayerCell used.
                PlayMate playMate = position < playMates.size() ? playMates.get(position)
                        : playersHavingYouInFavorite.get(position - playMates.size() - 1);
                // In the loaded 7-row example, tapping position 4 passes the first player who
                // favorites the user, together with position 4.
                selectedListener.onDeleteClick(playMate, position);
            }
        }
        // Redraws even when no listener is set.
        notifyDataSetChanged();
    }

    private void loadGolferPhoto(Integer golferId, final ImageView img, int resourcePlaceholderImg) {

        // The URL comes from the REST client by golfer id. Picasso is called only when URLUtil
        // accepts the URL; otherwise the placeholder set in getPlayerCell stays.
        String url = TeeTimeRestClient.getGolferPhotoUrl(golferId, false);

        if (URLUtil.isValidUrl(url)) {
            Picasso.with(context)
                    .load(url)
                    .placeholder(resourcePlaceholderImg)
                    .into(img);
        }

    }

    /**
     * Receives the play mate and the row position when a player row's remove button is tapped.
     */
    public interface FavoritePlayMatesListener {
        public void onDeleteClick(PlayMate playMate, int position);
    }

    /**
     * Caches a player row's child views; each inflated player row keeps one instance as its tag.
     */
    public class PlayMateViewHolder {
        public ImageButton removeFavoriteButton;
        public TextView nameTextView;
        public TextView golferIdTextView;
        public TextView hcpTextView;
        public ImageView photoImageView;
        public ImageView friendshipTypeImageView;
    }
}
