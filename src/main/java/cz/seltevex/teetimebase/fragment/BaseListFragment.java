package cz.seltevex.teetimebase.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.SettingManager;

import java.util.List;

/**
 * An extension of the {@link Fragment}, serves to show a list of items with an appropriate adapter.
 */
public abstract class BaseListFragment<T> extends Fragment {

    /**
     * Views come from fragment_list_base. emptyTextView, loadingProgressBar and noConnectionView
     * are used without null checks, so the layout must contain them.
     */
    protected TextView emptyTextView;
    protected ProgressBar loadingProgressBar;
    protected ProgressBar topProgressBar;
    protected View listView;
    protected GridView gridView;
    protected Button tryConnectAgainButton;
    protected View noConnectionView;
    protected List<T> data;
    protected BaseAdapter dataListAdapter;
    /**
     * True only between onViewCreated and onDestroyView. Asynchronous callbacks check it before
     * touching any view.
     */
    protected boolean hasView = false;
    protected SettingManager settingManager;

    public BaseListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingSpinner);
        topProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyTextView = (TextView) view.findViewById(android.R.id.empty);
        noConnectionView = (View) view.findViewById(R.id.noConnectionView);
        tryConnectAgainButton = (Button) view.findViewById(R.id.tryAgainButton);
        // Typed as View because the layout may put a non-ListView at android.R.id.list; only a
        // ListView gets the click listener and the adapter.
        listView = view.findViewById(android.R.id.list);
        gridView = (GridView) view.findViewById(R.id.gridView);

        // A null or empty text hides the empty view entirely.
        if (TextUtils.isEmpty(getTextEmptyView()))
            emptyTextView.setVisibility(View.GONE);
        else
            emptyTextView.setText(getTextEmptyView());

        if (listView != null) {
            if (listView instanceof ListView) {
                ((ListView) listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onListItemClick((ListView) listView, view, position, id);
                    }
                });
            }
        }

        if (gridView != null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemClick(gridView, view, position, id);
                }
            });
        }
        hasView = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // settingManager is available from onAttach onward, before any view exists.
        settingManager = new SettingManager(context);
    }

    @Override
    public void onDestroyView() {
        hasView = false;
        super.onDestroyView();
    }

    /**
     * Fills list with adapter data
     */
    protected void setListData() {
        hideLoadingView();
        dataListAdapter = getDataListAdapter();
        // A ListView takes precedence; the grid gets the adapter only when there is no ListView.
        if (listView != null && listView instanceof ListView) {
            ((ListView) listView).setAdapter(dataListAdapter);
        } else if (gridView != null) {
            gridView.setAdapter(dataListAdapter);
        }
    }

    /**
     * Sets adapter that will be used to fill the list with data
     *
     * @param adapter which is to fill the list
     */
    protected void setAdapter(final BaseAdapter adapter) {
        dataListAdapter = adapter;
    }

    /**
     * Method forcing the reload of list data
     */
    public void reloadListData() {
        // The first reload creates and attaches the adapter. Later reloads only notify it, so the
        // adapter must read from the current data.
        if (dataListAdapter == null) setListData();
        else {
            dataListAdapter.notifyDataSetInvalidated();
            dataListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets visibility of loading view to true and all content views to false
     */
    protected void showLoadingView() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.GONE);
        // When listView exists, the grid's visibility is left unchanged. The same holds in the
        // three methods below.
        if (listView != null)
            listView.setVisibility(View.GONE);
        else if (gridView != null) {
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets visibility of loading view and empty list view to false and content view to true
     */
    protected void hideLoadingView() {
        loadingProgressBar.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.GONE);
        if (listView != null)
            listView.setVisibility(View.VISIBLE);
        else if (gridView != null) {
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets empty list view to true and loading view to false
     */
    protected void showEmptyView() {
        loadingProgressBar.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);
        noConnectionView.setVisibility(View.GONE);
        if (listView != null)
            listView.setVisibility(View.GONE);
        else if (gridView != null) {
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets "no connection" state of view
     */
    protected void showNoConnectionView() {
        loadingProgressBar.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.VISIBLE);
        if (listView != null)
            listView.setVisibility(View.GONE);
        else if (gridView != null) {
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Abstract method for setting the type of BaseAdapter that should load the list with data
     *
     * @return required BaseAdapter for the class extending the original BaseListFragment class
     */
    protected abstract BaseAdapter getDataListAdapter();


    /**
     * Abstract method for setting the message shown by the EmptyListView should the list be empty
     *
     * @return text shown when the list is empty, appropriate to the class extending the original BaseListFragment class
     */
    protected abstract String getTextEmptyView();

    /**
     * onListItemClick event
     */
    public void onListItemClick(AbsListView absListView, final View view, final int position, final long id) {
    }


    /**
     * setData does not refresh the views; call reloadListData afterwards.
     */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
