/*
 * Keeps a list of playmates and a server search in a retained fragment, so that the search
 * survives configuration changes, and reports to the host activity through
 * LoadingFragmentListener. The host must implement that interface or onAttach throws. onCreate
 * loads the stored playmates, onResume pushes the current list (and a pending loading state) to
 * the host, and startTaskIfNotRunnig replaces them with search results.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.datasource.PlayMateDataSource;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.util.List;

public class PlayersLoadingFragment extends Fragment {
    private String lastQuery = "";
    private List<PlayMate> playMates;
    /**
     * At most one search task is kept; it is cancelled before a new one starts and in onDestroy.
     */
    private SearchTask initTask;
    private LoadingFragmentListener listener;
    private boolean wasLastLoadingStateShown;


    public interface LoadingFragmentListener {
        void showLoading();
        void hideLoading();
        void changeDataSet(List<PlayMate> players);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Runs while the activity is attached, since loading uses getActivity() as the data source
        // context.
        setPlayMates();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-shows the progress state to the host after a configuration change while a search was
        // still running.
        if (wasLastLoadingStateShown)
            listener.showLoading();
        listener.changeDataSet(playMates);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof LoadingFragmentListener))
            throw new ClassCastException(activity.toString() + " must implemenet PlayersLoadingFragment.LoadingFragmentListener");

        listener = (LoadingFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTask();
    }

    public void startTaskIfNotRunnig(String query, boolean wasLastLoadingStateShown) {
        // A task starts only when the trimmed query differs from the last one. For example, "
        // smith " after "smith" does nothing, and so does an empty query after the defaults were
        // loaded.
        if (!lastQuery.equals(query.trim()))
        {
            if (initTask != null) {
                cancelTask();
            }
            this.wasLastLoadingStateShown = wasLastLoadingStateShown;
            initTask = new SearchTask();
            initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
            lastQuery = query.trim();
        }
    }

    private void cancelTask() {
        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
            Log.i("AsyncTaskFragment", "AsyncTask byl zrusen");
            wasLastLoadingStateShown = false;
        }
    }

    public boolean isWasLastLoadingStateShown() {
        return wasLastLoadingStateShown;
    }

    /**
     * Loads the stored playmates only on first use; later calls return the existing list.
     */
    public List<PlayMate> setPlayMates() {
        if (playMates == null) {
            getDefaultPlayMatesAndSetPM();
        }
        return playMates;
    }

    public List<PlayMate> getDefaultPlayMatesAndSetPM() {
        PlayMateDataSource source = new PlayMateDataSource(getActivity());
        source.open();
        playMates = source.getPlayMates();
        source.close();
        lastQuery = "";
        return playMates;
    }


    class SearchTask extends AsyncTask<String, Void, Exception> {
        private List<PlayMate> found;

        @Override
        protected void onPreExecute() {
            listener.showLoading();
        }

        @Override
        protected Exception doInBackground(String... params) {
            Exception result = null;
            try {
                UserManager userManager = new UserManager(getActivity().getApplicationContext());
                TeeTimeRestClientProxy client = new TeeTimeRestClientProxy();
                found = client.getPlayMates(params[0], userManager.getGolferId());
            } catch (Exception e) {
                e.printStackTrace();
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Exception e) {
            // On failure the previous list is kept and sent to the host again. The error dialog
            // appears only if such a list exists.
            if (e == null)
                playMates = found;
            listener.changeDataSet(playMates);
            listener.hideLoading();
            wasLastLoadingStateShown =false;
            if (e != null && playMates != null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(getActivity().getString(R.string.synchronization_failed));
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.show();
            }
        }
    }
}
