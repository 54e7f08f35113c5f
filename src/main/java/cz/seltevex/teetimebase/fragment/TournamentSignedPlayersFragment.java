/*
 * Shows the players registered for a tournament, filtered by the selected category, and opens a
 * player's personal page when a row is tapped. Rows come from downloadDataFromWS, which sends the
 * signed-in golfer's id along with the tournament and category ids. Each time a download finishes,
 * downloadDataFinished re-attaches a single header row and writes either the registered count
 * against the category capacity or a plain total. ResultListAdapter reads the fragment's shared
 * data list to draw each golfer's name, club, handicap, photo and friendship icon. A registration
 * callback on the tournament clears the category cache and downloads again.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.Sex;
import cz.seltevex.teetimebase.activity.PersonalPageActivity;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.tournament.Category;
import cz.seltevex.teetimebase.model.tournament.Registration;
import cz.seltevex.teetimebase.util.TournamentHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClient;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TournamentSignedPlayersFragment extends BaseTournamentCategoryFragment<Registration> {

    /**
     * Text view inside listHeaderView that shows the registered count; it is written only in
     * downloadDataFinished.
     */
    private TextView registeredCountTextView;
    /**
     * Header row that is never attached more than once; hideShowHeader removes it and adds it back
     * after each download and each time the loading view is hidden.
     */
    View listHeaderView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered players are shown even for a tournament without categories.
        isSignedPlayersFragment = true;

        // The header is inflated against the list but not attached, so it gets list layout params.
        // hideShowHeader decides when it is added. It is made before super, which shows kept data
        // with it; the count of kept data is then written, and none shows before the first
        // download finishes.
        listHeaderView = getActivity().getLayoutInflater().inflate(R.layout.header_tournament_registered, getListView(), false);
        registeredCountTextView = (TextView) listHeaderView.findViewById(android.R.id.text1);
        super.onActivityCreated(savedInstanceState);
        downloadDataFinished();

        // When the tournament reports a registration change, the cached categories for the current
        // team or individual kind are dropped and the list is downloaded again, so the counts and
        // rows stay current; apply returns false in every case.
        Predicate<Boolean> registrationCallback = new Predicate<Boolean>() {

            @Override
            public boolean apply(Boolean isRegistration) {
                categoriesCache.setCategoryCache(null, isTeamCategory);
                refreshData();
                return false;
            }
        };

        // Hands the callback to the tournament object, which decides when to invoke it.
        tournament.setRegistrationCallback(registrationCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            // The shared web address is built from the tournament id, so each tournament shares
            // its own registrations page.
            TournamentHelper.share(tournament, getActivity(), "https://www.golfclub.example/TournamentRegistrations.aspx?id=" + tournament.getId());
        }
        // Every item, including share, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tournament_share, menu);
    }

    @Override
    public List<Category> getDefaultCategoriesBegin() {
        // Returns one synthetic category with id 0 and the all-row label; its registered count is
        // never set here, so if it stays null, downloadDataFinished shows the total form of the
        // count text.
        List<Category> result = new ArrayList<>();
        Category cat = new Category();
        cat.setId(0);
        cat.setName(getString(R.string.all_row));
        result.add(cat);
        return result;
    }

    @Override
    public List<Category> getDefaultCategoriesEnd() {
        // Returns one synthetic category with id 100 and the unclassified label; its count is 0,
        // not null, so downloadDataFinished takes the category branch, and because capacity 0 is
        // not greater than 0, the capacity shows as "--".
        List<Category> result = new ArrayList<>();
        Category cat = new Category();
        cat.setId(100);
        cat.setCapacity(0);
        cat.setCountRegistred(0);
        cat.setName(getString(R.string.unclassified_row));
        result.add(cat);
        return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Taps are ignored while attachments are shown in place of the registrations.
        if (!attachmentsActive) {
            int index = position;
            // An attached header takes list position 0, so positions are shifted down by one: with
            // the header present, position 3 maps to data index 2.
            if (getListView().getHeaderViewsCount() != 0) {
                index = index - 1;
            }
            Registration item = data.get(index);
            // Rows without a golfer id have no personal page and do nothing when tapped.
            if (item.getGolferId() != null) {
                Intent intent = new Intent(getActivity(), PersonalPageActivity.class);
                intent.putExtra(PersonalPageFragment.GOLFER_ID_EXTRA, item.getGolferId());
                intent.putExtra(PersonalPageFragment.GOLFER_HCP_EXTRA, item.getHcp());
                // The name is split on spaces: the first word goes out as the last name and the
                // second as the first name, so "Smith John" gives last name "Smith" and first name
                // "John"; any further words are dropped.
                String[] splitName = item.getGolferName().split(" ");
                if (splitName[0] != null) {
                    intent.putExtra(PersonalPageFragment.GOLFER_LAST_NAME_EXTRA, splitName[0]);
                }
                if (splitName.length > 1 && splitName[1] != null) {
                    intent.putExtra(PersonalPageFragment.GOLFER_FIRST_NAME_EXTRA, splitName[1]);
                }
                startActivity(intent);
            }
        }
    }

    @Override
    protected BaseAdapter getDataListAdapter() {
        return new ResultListAdapter();
    }

    @Override
    protected List<Registration> downloadDataFromWS(Integer idTounament, Integer idCategories, TeeTimeRestClientProxy teeTimeRestClientProxy) {
        // The signed-in golfer's id is read on every download and sent with the request.
        UserManager userManager = new UserManager(getActivity().getApplicationContext());
        Integer golferId = userManager.getGolferId();

        List<Registration> result = null;
        // On IOException the stack trace is printed and null is returned instead of a list.
        try {
            result = teeTimeRestClientProxy.getTournamentRegistrations(idTounament, idCategories, golferId);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void downloadDataFinished() {
        // The superclass runs first so that data and selectedCategory are current before the
        // header and the count text are updated.
        super.downloadDataFinished();
        hideShowHeader();
        // When showAttachments returns true, the count text is left as it was.
        if (!showAttachments(data)) {
            // Example: a category with capacity 40 and 12 downloaded rows passes "12" and "40" to
            // number_of_registered; a category with a capacity of null or 0 passes "--" in place
            // of the capacity.
            if (selectedCategory != null && ((Category) selectedCategory).getCountRegistred() != null) {
                if (((Category) selectedCategory).getCapacity() != null && ((Category) selectedCategory).getCapacity() > 0) {
                    registeredCountTextView.setText(getString(R.string.number_of_registered, Integer.valueOf(data.size()).toString(), ((Category) selectedCategory).getCapacity().toString()));
                } else {
                    registeredCountTextView.setText(getString(R.string.number_of_registered, Integer.valueOf(data.size()).toString(), "--"));
                }
            } else {
                // This form is used when no category is selected or the category has no registered
                // count; with no data at all, the text is cleared.
                if (data != null) {
                    registeredCountTextView.setText(getString(R.string.number_of_registered_total, Integer.valueOf(data.size()).toString()));
                } else {
                    registeredCountTextView.setText(null);
                }
            }
        }
    }

    @Override
    protected void hideLoadingView() {
        super.hideLoadingView();
        hideShowHeader();
    }

    /**
     * Does nothing until both data and a selected category exist; after that it removes the header
     * and adds it back, so at most one copy is attached, and none is attached while attachments
     * are active.
     */
    private void hideShowHeader() {
        if (data != null && selectedCategory != null) {
            if (getListView().getHeaderViewsCount() != 0) {
                getListView().removeHeaderView(listHeaderView);
            }
            if (getListView().getHeaderViewsCount() == 0) {
                if (!attachmentsActive) {
                    // The header is added as non-selectable, so taps on it never reach
                    // onListItemClick as a registration.
                    getListView().addHeaderView(listHeaderView, null, false);
                }
            }
        }
    }

    /**
     * Caches the child views of one row so that recycled rows skip findViewById;
     * removeFavoriteButton comes from the shared playmate row layout and is always hidden here.
     */
    class ViewHolder {
        public TextView nameTextView;
        public TextView hcpTextView;
        public TextView golferIdTextView;
        public ImageView photoImageView;
        public ImageView friendshipTypeImageView;
        public ImageButton removeFavoriteButton;
    }

    /**
     * Reads the fragment's data field directly, so notifying the adapter after data is replaced is
     * enough to redraw the list.
     */
    class ResultListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ResultListAdapter() {
            inflater = LayoutInflater.from(getActivity().getApplicationContext());
        }

        @Override
        public int getCount() {
            // Null data gives an empty list instead of an exception.
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.personal_setting_favorite_playmate_item, null);

                // Creates a ViewHolder and store references to the child views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.removeFavoriteButton = (ImageButton) convertView.findViewById(R.id.removeFavoriteButton);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                holder.golferIdTextView = (TextView) convertView.findViewById(R.id.golferIdTextView);
                holder.hcpTextView = (TextView) convertView.findViewById(R.id.hcpTextView);
                holder.photoImageView = (ImageView) convertView.findViewById(R.id.photoImageView);
                holder.friendshipTypeImageView = (ImageView) convertView.findViewById(R.id.friendshipTypeImageView);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the child views.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            Registration reg = data.get(position);

            holder.nameTextView.setText(reg.getGolferName());
            // The club name is shown in the view that the layout names for the golfer id.
            holder.golferIdTextView.setText(reg.getClubName());
            // An empty or null handicap shows a fixed label instead of a number.
            if (TextUtils.isEmpty(reg.getHcp())) {
                holder.hcpTextView.setText("HCP BEZ");
            } else {
                holder.hcpTextView.setText("HCP " + reg.getHcp());
            }
            // Any pending request is cancelled and the gendered placeholder is set before loading,
            // so a recycled row never keeps the previous golfer's image when no photo URL is valid.
            Picasso.with(getContext()).cancelRequest(holder.photoImageView);
            holder.photoImageView.setImageResource(reg.getSex() == Sex.FEMALE ? R.drawable.empty_contact_female_small : R.drawable.empty_contact_small);
            loadGolferPhoto(reg.getGolferId(), holder.photoImageView, reg.getSex());
            // Hidden on every bind, because the playmate layout's remove action does not apply to
            // registrations.
            holder.removeFavoriteButton.setVisibility(View.GONE);

            // Visibility is reset first because a recycled row may have been hidden by the NONE or
            // null case.
            holder.friendshipTypeImageView.setVisibility(View.VISIBLE);
            if (reg.getFriendshipType() != null) {
                switch (reg.getFriendshipType()) {
                    case HISFAVORITE:
                        holder.friendshipTypeImageView.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.ic_his_favorite));
                        break;
                    case MUTUAL:
                        holder.friendshipTypeImageView.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.ic_mutual_favorite));
                        break;
                    case MYFAVORITE:
                        holder.friendshipTypeImageView.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.ic_my_favorite));
                        break;
                    case NONE:
                        holder.friendshipTypeImageView.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.friendshipTypeImageView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Loads a golfer photo only when the address built for the golfer id passes
     * URLUtil.isValidUrl; otherwise the placeholder set by getView stays in place. Picasso shows
     * the same gendered placeholder while the image loads.
     */
    private void loadGolferPhoto(Integer golferId, ImageView imageView, Sex sex) {
        String photoUrl = TeeTimeRestClient.getGolferPhotoUrl(golferId, false);
        if (URLUtil.isValidUrl(photoUrl)) {
            Picasso mPicasso = Picasso.with(getContext());
            mPicasso.load(photoUrl).placeholder(sex == Sex.FEMALE ? R.drawable.empty_contact_female_small : R.drawable.empty_contact_small).into(imageView);
        }
    }

    @Override
    protected String getTextEmptyView() {
        // Message shown when a category has no registrations.
        return getActivity().getString(R.string.tournament_registration_empty_tab);
    }
}
