/*
 * Base list screen for one tournament's data: subclasses supply the default categories, the
 * empty-view text, the list adapter and the per-category download, and this class runs them. A
 * TournamentDataTask fetches the category list once into the per-tournament
 * TournamentCategoryCache. When no category is chosen it picks one, downloads that category's rows
 * and, back on the main thread, stores them in data and switches between the loading, empty and
 * list views. The category spinner is filled from the cache, and each later pick starts a new
 * task. Rows whose first item carries an attachment are shown as a list of attachment names that
 * open on click.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.WebViewActivity;
import cz.seltevex.teetimebase.model.tournament.AttachmentBaseModel;
import cz.seltevex.teetimebase.model.tournament.AttachmentsBaseModel;
import cz.seltevex.teetimebase.model.tournament.BaseCategory;
import cz.seltevex.teetimebase.model.tournament.Category;
import cz.seltevex.teetimebase.model.tournament.Tournament;
import cz.seltevex.teetimebase.model.tournament.TournamentCategoryCache;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the row type a subclass downloads; data holds the last result, or null before the first
 * load has finished or after a failed one.
 */
public abstract class BaseTournamentCategoryFragment<T> extends ListFragment {

    public static final String TAG = "BsCategoryFragment";

    public static final String TOURNAMENT_EXTRA = "tournamentExtra";

    private Spinner categorySpinner;
    protected TournamentCategoryCache categoriesCache;
    /**
     * Chooses which of the cache's two category lists is used, and whether
     * downloadCategoryTeamFromWS or downloadCategoryFromWS fills it.
     */
    protected boolean isTeamCategory = false;
    /**
     * When set, a loaded result is shown even if the category list is empty, instead of the
     * no-categories view.
     */
    protected boolean isSignedPlayersFragment = false;

    protected Tournament tournament;
    protected List<T> data;

    private ProgressBar loadingProgressBar;
    private LinearLayout emptyViewLinearLayout;
    private String emptyViewText;
    private View listContainer;
    private TextView emptyTittleTextView;

    protected BaseCategory selectedCategory;

    /**
     * Cleared in onDestroyView, so a task that finishes while no view exists only stores its
     * result.
     */
    private Boolean isViewCreated = false;
    /**
     * Skips the selection the spinner reports right after an adapter is set, because data for that
     * position is already loaded or loading.
     */
    private boolean isFirstCategorySpinnerSelection = true;
    /**
     * Set in onPostExecute when the last result was shown as attachments; onViewCreated reads it
     * to restore a click handler on a new view.
     */
    protected boolean attachmentsActive = false;
    private TournamentDataTask tournamentDataTask;
    /**
     * Spinner entries in order: default begin categories, the tournament's categories, then
     * default end categories. The list is built once and kept, so a spinner position indexes this
     * list.
     */
    private List<BaseCategory> categories;

    private ArrayAdapter<BaseCategory> categoryAdapter;
    /**
     * Backs the adapter built by getAttachmentAdapter; list click positions index into it.
     */
    private List<AttachmentBaseModel> attachments;
    protected BaseAdapter dataListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps data, categories and the running task across configuration
        // changes, which lets onActivityCreated show old results without downloading again.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // The arguments must carry a serialized Tournament under TOURNAMENT_EXTRA; its id keys the
        // category cache and every download.
        tournament = (Tournament) getArguments().getSerializable(TOURNAMENT_EXTRA);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // True only on a view created after an earlier load showed attachments; the first such
        // load sets its own listener in onPostExecute.
        if (attachmentsActive) {
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String url = attachments.get(position).getAttachment().getUrl();
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("TITLE_TAG_STRING", attachments.get(position).getAttachment().getName());
                    // Images open directly; any other file, for example a .pdf, is passed
                    // URL-encoded to the Google Docs viewer so the web view can render it.
                    if (url.endsWith(".jpg") || url.endsWith(".png")) {
                        intent.putExtra("URL_TAG", url);
                    } else {
                        intent.putExtra("URL_TAG", "https://docs.google.com/viewer?url=" + URLEncoder.encode(url));
                    }
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tournament_detail_list, container, false);
        categorySpinner = (Spinner) view.findViewById(R.id.categorySpinner);
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingSpinner);
        emptyViewLinearLayout = ((LinearLayout) view.findViewById(R.id.emptyView));
        emptyTittleTextView = ((TextView) view.findViewById(R.id.emptyTitleTextView));

        // Keeps text set by setEmptyViewBlock when the view is recreated; the subclass default is
        // used only the first time.
        if (emptyViewText == null) {
            emptyViewText = getTextEmptyView();
        }
        emptyTittleTextView.setText(emptyViewText);

        listContainer = view.findViewById(R.id.listContainer);

        isViewCreated = true;
        return view;
    }

    protected void setEmptyViewBlock() {
        // Stored in emptyViewText as well as shown, so a recreated view still shows the blocked
        // message.
        emptyViewText = getString(R.string.data_are_blocked);
        emptyTittleTextView.setText(emptyViewText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One cache per tournament id, so categories fetched once are shared by every screen of
        // the same tournament that uses it.
        categoriesCache = TournamentCategoryCache.getInstance(tournament.getId());

        if (tournamentDataTask != null && tournamentDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.d(TAG, "is running");
        }

        // With no finished result, a download starts. Otherwise the retained result is shown again
        // and the spinner is rebuilt without a new request.
        if (data == null) {
            refreshData();
        } else {
            // For an empty result the empty view is shown but the list container stays, so another
            // category can still be picked.
            if (data.size() == 0) {
                showEmptyView(false);
            } else {
                hideLoadingView();
            }

            // Reset because the new spinner reports its initial selection again, and that
            // selection must not trigger a download.
            isFirstCategorySpinnerSelection = true;
            initCategorySpinnerData(categoriesCache.getCategoryCache(isTeamCategory));
        }
    }

    protected void refreshData() {
        tournamentDataTask = new TournamentDataTask();
        // A null category id lets doInBackground choose the default category. Any earlier task is
        // not cancelled here, unlike in executeDownloadDataTask.
        tournamentDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Integer[]{
                        tournament.getId(),
                        selectedCategory != null ? selectedCategory.getId() : null});
    }

    @Override
    public void onDestroyView() {
        isViewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (tournamentDataTask != null) {
            // Cancelling means onPostExecute never runs for a destroyed fragment, and the worker
            // thread is interrupted if the request is still running.
            tournamentDataTask.cancel(true);
            tournamentDataTask = null;
        }
        super.onDestroy();
    }

    protected BaseAdapter getAttachmentAdapter(List<AttachmentBaseModel> attachments) {
        // Kept for the click listeners, which map a list position to the attachment at the same
        // index.
        this.attachments = attachments;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            names.add(attachments.get(i).getAttachment().getName());
        }

        return new ArrayAdapter<String>(getActivity(), R.layout.single_line_row_item, names);
    }


    protected void executeDownloadDataTask(final BaseCategory tournamentCategory) {
        // A cancelled task gets no onPostExecute, so an earlier category's result can't replace this one.
        if (tournamentDataTask != null) {
            tournamentDataTask.cancel(true);
        }
        tournamentDataTask = new TournamentDataTask();
        tournamentDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Integer[]{
                        tournament.getId(),
                        tournamentCategory.getId()});
    }

    protected void showLoadingView() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        if (isAdded()) {
            getListView().setVisibility(View.GONE);
        }
        emptyViewLinearLayout.setVisibility(View.GONE);
    }

    protected void hideLoadingView() {
        loadingProgressBar.setVisibility(View.GONE);
        if (isAdded()) {
            getListView().setVisibility(View.VISIBLE);
        }
        emptyViewLinearLayout.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
    }

    /**
     * When noCategories is true, the whole list container is hidden because no category list can
     * be shown; when false, the container stays and only the list area gives way to the empty
     * view.
     */
    protected void showEmptyView(boolean noCategories) {
        loadingProgressBar.setVisibility(View.GONE);
        if (isAdded()) {
            getListView().setVisibility(View.GONE);
        }
        emptyViewLinearLayout.setVisibility(View.VISIBLE);
        listContainer.setVisibility(noCategories ? View.GONE : View.VISIBLE);
    }

    /**
     * Hook called after a non-empty result is bound to the list; empty by default.
     */
    protected void setActualRadioButton() {
    }

    protected void initCategorySpinnerData(final List<BaseCategory> tournamentCategories) {
        // Built only once: later calls, such as after a rotation, reuse the same entries and only
        // attach a new adapter and listener.
        if (categories == null) {
            categories = new ArrayList<>();
            categories.addAll(getDefaultCategoriesBegin());
            if (tournamentCategories != null) {
                categories.addAll(tournamentCategories);
            }
            categories.addAll(getDefaultCategoriesEnd());
        }

        categoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, categories);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The first reported selection is skipped unless the tournament has no categories
                // of its own. For example, with three cached categories the spinner's initial
                // position 0 loads nothing, while a later pick of position 2 downloads
                // categories.get(2).
                if ((!isFirstCategorySpinnerSelection) || (tournamentCategories.size() == 0)) {
                    // Stored so that refreshData reloads the same category.
                    selectedCategory = categories.get(pos);
                    executeDownloadDataTask(selectedCategory);
                }

                isFirstCategorySpinnerSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        categoryAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setEnabled(true);

    }

    public abstract List<Category> getDefaultCategoriesEnd();

    /**
     * Returns null on an IOException; doInBackground then returns null without caching anything,
     * so the next task asks again.
     */
    protected List<BaseCategory> downloadCategoryFromWS(Integer tournamentId, TeeTimeRestClientProxy teeTimeWSClient) {
        try {
            return teeTimeWSClient.getTournamentCategories(tournamentId);
        } catch (IOException e) {
            Log.e("TournamentListTask", "Problem with getting tournament categories!");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * By default the team list is empty. That empty list is cached, so onPostExecute shows the
     * no-categories view unless isSignedPlayersFragment is set.
     */
    protected List<BaseCategory> downloadCategoryTeamFromWS(Integer tournamentId, TeeTimeRestClientProxy teeTimeWSClient) {
        return new ArrayList<>();
    }

    public abstract List<Category> getDefaultCategoriesBegin();

    protected abstract String getTextEmptyView();

    protected abstract BaseAdapter getDataListAdapter();

    /**
     * Runs on a worker thread. The task catches WebServiceException and records whether the
     * service reported the data as blocked.
     */
    protected abstract List<T> downloadDataFromWS(Integer tournamentId, Integer categoryId, TeeTimeRestClientProxy teeTimeWSClient) throws WebServiceException;

    /**
     * Hook called after onPostExecute has updated the views; it is skipped when no view exists.
     */
    protected void downloadDataFinished() {
    }

    /**
     * Runs one load: it shows the loading view, then on a worker thread fetches categories if the
     * cache is empty and downloads the rows, and then updates the views on the main thread. Its
     * params are the tournament id and a category id that may be null.
     */
    class TournamentDataTask extends AsyncTask<Integer, Void, List<T>> {

        /**
         * Set from the caught WebServiceException on the worker thread and read in onPostExecute.
         */
        private boolean blocked;

        @Override
        protected void onPreExecute() {
            showLoadingView();
        }

        @Override
        protected List<T> doInBackground(Integer... params) {
            Integer tournamentId = params[0];
            Integer categoryId = params[1];
            TeeTimeRestClientProxy teeTimeWSClient = new TeeTimeRestClientProxy();

            // Categories are fetched only while the cache holds none for the current team or
            // non-team kind.
            if (categoriesCache.getCategoryCache(isTeamCategory) == null) {
                List<BaseCategory> categoriesFromWS;
                if (isTeamCategory) {
                    categoriesFromWS = downloadCategoryTeamFromWS(tournamentId, teeTimeWSClient);
                } else {
                    categoriesFromWS = downloadCategoryFromWS(tournamentId, teeTimeWSClient);
                }
                if (categoriesFromWS == null) {
                    return null;
                } else {
                    categoriesCache.setCategoryCache(categoriesFromWS, isTeamCategory);
                }
            }

            // Without a category id, the first default begin category is used, or else the first
            // cached category. For example, with no begin defaults and cached categories [X, Y], X
            // becomes the selection and its id the request's id. If the cache is empty, the id
            // stays null.
            if (categoryId == null && categoriesCache.getCategoryCache(isTeamCategory).size() > 0) {
                List<Category> categories = getDefaultCategoriesBegin();
                BaseCategory category;
                if (categories.size() > 0) {
                    category = categories.get(0);
                } else {
                    category = categoriesCache.getCategoryCache(isTeamCategory).get(0);
                }
                categoryId = category.getId();
                selectedCategory = category;
            }

            // On WebServiceException no data is returned; a blocked service is shown in onPostExecute.
            try {
                return downloadDataFromWS(tournamentId, categoryId, teeTimeWSClient);
            } catch (WebServiceException e) {
                blocked = e.isBlocked();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<T> result) {
            // Stored even when no view exists, so onActivityCreated can show it on the next view.
            data = result;
            if (blocked) {
                setEmptyViewBlock();
            }
            if (isViewCreated) {
                // Without a non-empty category list the no-categories empty view is shown, except
                // that a signed-players fragment with an empty list still shows its result.
                if ((categoriesCache != null)
                        && (categoriesCache.getCategoryCache(isTeamCategory) != null)
                        && ((categoriesCache.getCategoryCache(isTeamCategory).size() > 0) || (isSignedPlayersFragment))) {

                    hideLoadingView();

                    // Null only for the first result after a fresh start, when the spinner has not
                    // been filled yet.
                    if (categories == null) {
                        initCategorySpinnerData(categoriesCache.getCategoryCache(isTeamCategory));
                    }

                    if ((result != null) && (result.size() > 0)) {

                        if (showAttachments(result)) {
                            // A wrapper item holds the attachments as its own list; otherwise the
                            // result rows themselves are treated as the attachments.
                            if (result.get(0) instanceof AttachmentsBaseModel) {
                                dataListAdapter = getAttachmentAdapter(((AttachmentsBaseModel) result.get(0)).getAll());
                            } else {
                                dataListAdapter = getAttachmentAdapter((List<AttachmentBaseModel>) result);
                            }
                            attachmentsActive = true;
                        } else {
                            dataListAdapter = getDataListAdapter();
                            attachmentsActive = false;
                        }

                        if (attachmentsActive) {
                            // This listener hands the attachment URL to whatever app handles
                            // ACTION_VIEW, replacing any listener set in onViewCreated.
                            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    String url = attachments.get(position).getAttachment().getUrl();
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(i);
                                }
                            });
                        }

                        setListAdapter(dataListAdapter);

                        setActualRadioButton();

                    } else {
                        showEmptyView(false);
                    }
                } else {
                    showEmptyView(true);
                }
                downloadDataFinished();
            }
        }
    }

    protected boolean showAttachments(List<T> data) {
        // True only for a non-empty list whose first item is an AttachmentBaseModel with an
        // attachment; the other items are not checked.
        return (data != null) && (data.size() != 0) && (data.get(0) instanceof AttachmentBaseModel) && (((AttachmentBaseModel) data.get(0)).getAttachment() != null);
    }
}
