package cz.seltevex.teetimebase.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.util.Network;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.util.List;

/**
 * An extension of the {@link BaseListFragment}, serves to load the data in an asynchronous manner by calling
 * appropriate WS method specified by the class extending the original BaseListFragment class.
 */
public abstract class BaseLoadingListFragment<T> extends BaseListFragment<T> {


    /**
     * When false, an empty or failed download only hides the loading view and leaves the empty
     * text hidden.
     */
    protected boolean showEmptyView = true;
    private DownloadDataTask downloadDataTask;

    public BaseLoadingListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (tryConnectAgainButton != null) tryConnectAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeDownloadDataTask();
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task field outlives a view rebuild. A finished task's data is shown again without
        // downloading, and a running task updates the new view from its own onPostExecute.
        if (downloadDataTask == null) {
            executeDownloadDataTask();
        } else {
            if (downloadDataTask.getStatus() != AsyncTask.Status.RUNNING) {
                if (data != null && data.size() > 0)
                    setListData();
                else if (showEmptyView)
                    showEmptyView();
                else
                    hideLoadingView();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (downloadDataTask != null) {
            downloadDataTask.cancel(true);
            // Cancelling means onPostExecute is not called after the fragment is gone.
            downloadDataTask = null;
        }
        super.onDestroy();
    }

    /**
     * Checks whether there is Internet connection and if it is available, initializes parallel downloading of data
     */
    protected void executeDownloadDataTask() {
        // Without a network the no-connection view is shown. The retry button runs this check
        // again.
        if (Network.isNetworkAvailable(getActivity().getApplicationContext())) {
            downloadDataTask = new DownloadDataTask();
            downloadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showNoConnectionView();
        }
    }

    /**
     * Abstract for downloading data requested in an appropriate object list
     *
     * @param restClientProxy RestClientProxy that downloads the data requested by the API method in the desired List
     * @return List response<T>
     */
    protected abstract List<T> downloadDataFromWS(TeeTimeRestClientProxy restClientProxy) throws Exception;

    class DownloadDataTask extends AsyncTask<Integer, Void, List<T>> {


        Exception exception;

        @Override
        protected void onPreExecute() {
            showLoadingView();
            super.onPreExecute();
        }

        @Override
        protected List<T> doInBackground(Integer... params) {
            TeeTimeRestClientProxy apiClass = new TeeTimeRestClientProxy();

            try {
                // Stored in the shared data field from the background thread, so setListData and
                // the subclass adapter can read it.
                data = downloadDataFromWS(apiClass);
                return data;
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(List<T> data) {
            // The view may have been destroyed while the task was running. In that case nothing is
            // updated, not even the error dialog.
            if (hasView) {
                if (data != null && data.size() > 0) {
                    setListData();
                } else if (showEmptyView) {
                    showEmptyView();
                } else {
                    hideLoadingView();
                }

                // On failure data is null, so the empty or hidden state is shown first, then the
                // dialog on top of it.
                if (exception != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.synchronization_failed));
                    builder.setPositiveButton(android.R.string.ok, null);

                    builder.show();
                }
            }
        }
    }
}
