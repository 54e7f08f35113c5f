/*
 * Lists courses from the course content provider, filtered by the states stored through
 * StateDataSource, and opens a detail screen when a row is tapped. onActivityCreated attaches an
 * adapter with no cursor and starts the loader; onCreateLoader shows the spinner and builds the
 * query, and onLoadFinished hides it and gives the cursor to the adapter. The hasView flag is true
 * only between onViewCreated and onDestroyView, so loader callbacks that come while no view exists
 * leave the widgets alone. The button in the empty state forwards its click to an optional
 * OpenFilerListener.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import cz.seltevex.teetimebase.CourseListType;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.courses.DetailActivity;
import cz.seltevex.teetimebase.adapter.CourseListAdapter;
import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.provider.CourseContentProvider;

/**
 *
 * Fragment slouží k zobrazení seznamu hřišť
 *
 */
public class CourseListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static String LOADER_ID_KEY = "loader_id_key";

    protected boolean mListShown = true;
    protected boolean hasView = false;

    private CourseListAdapter listAdapter;

    private ProgressBar loadingProgressBar;

    private CourseListType type = CourseListType.DEFAULT;

    private OpenFilerListener openFilerListener;

    private View emptyTextView;

    private Button emptyMessageButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Keeps this instance and its fields, such as listAdapter, across configuration changes
        // while the views are rebuilt, which is why the spinner methods check hasView.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listAdapter = new CourseListAdapter(getActivity(), null);

        setListAdapter(listAdapter);

        // initLoader returns the existing loader for this id if there is one; if that loader is
        // already started, restartLoader runs onCreateLoader again so the state selection is read
        // afresh.
        Loader loader = getLoaderManager().initLoader(45466, null, this);
        if (loader.isStarted()) {
            getLoaderManager().restartLoader(45466, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.course_list, container, false);

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingSpinner);
        emptyTextView = view.findViewById(android.R.id.empty);

        emptyMessageButton = (Button) view.findViewById(R.id.emptyMessageButton);
        emptyMessageButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hasView = true;
    }

    @Override
    public void onDestroyView() {
        hasView = false;
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The course id comes from a tag on the row view, not from the position or id arguments;
        // if the row has no such tag the extra is null.
        Integer couseId = (Integer) v.getTag(R.id.tag_course_detail_id);
        Intent detailActivity = new Intent(getActivity(), DetailActivity.class);
        detailActivity.putExtra("courseIdKey", couseId);

        // From Jelly Bean on, the row's photo view is the shared element "coursePhoto" in the
        // transition; older versions start the activity with no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            CourseListAdapter.ViewHolder rowViewObjects = (CourseListAdapter.ViewHolder) v.getTag(R.id.tag_courses_view_holder);

            String imageUrl = (String) v.getTag(R.id.tag_course_detail_photo);
            if (!TextUtils.isEmpty(imageUrl)) {
                // Passes the row's current drawable to DetailFragment through its static field,
                // but only when the row has a non-empty photo URL tag.
                DetailFragment.photoPreview = rowViewObjects.photoImageView.getDrawable();
            }

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    getActivity(), rowViewObjects.photoImageView, "coursePhoto");

            getActivity().startActivity(detailActivity, options.toBundle());
        } else {
            startActivity(detailActivity);
        }
    }

    /**
     * Stays null unless the host sets it, and then a click on the empty-state button does nothing.
     */
    public void setOpenFilerListener(OpenFilerListener openFilerListener) {
        this.openFilerListener = openFilerListener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        showLoadingView();

        // The selected states are passed as selectionArgs while SELECTION stays null, so how they
        // filter the rows is left to the provider behind CONTENT_DEFAULT_URI.
        String[] selectedStates = StateDataSource.getStates(getActivity().getApplicationContext());

        String SELECTION = null;
        String[] selectionArgs = selectedStates;

        return new CursorLoader(getActivity().getApplicationContext(),
                CourseContentProvider.CONTENT_DEFAULT_URI, null, SELECTION, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        hideLoadingView();

        // The alphabet index is built from the new cursor before that cursor becomes the
        // adapter's, so both describe the same rows.
        listAdapter.initAlphabetIndexer(data);
        listAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor that the loader is releasing.
        listAdapter.swapCursor(null);
    }

    /**
     * Shows only the spinner while a query runs; without a view it does nothing.
     */
    protected void showLoadingView() {
        if (hasView) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            getListView().setVisibility((View.GONE));
            emptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the list and keeps the empty view hidden after loading, even when the cursor has no
     * rows.
     */
    protected void hideLoadingView() {
        if (hasView) {
            loadingProgressBar.setVisibility(View.GONE);
            getListView().setVisibility((View.VISIBLE));
            emptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only emptyMessageButton registers this listener, so every click here comes from that
        // button.
        if (openFilerListener != null) {
            openFilerListener.openFilter();
        }
    }


    // --- INNER CLASSES ---

    public interface OpenFilerListener {
        /**
         * Called when the button shown with the empty list is pressed.
         */
        void openFilter();
    }
}
