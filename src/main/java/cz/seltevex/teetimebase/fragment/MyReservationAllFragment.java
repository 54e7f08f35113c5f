package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.reservation.ReservationDetailActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentDetailActivity;
import cz.seltevex.teetimebase.adapter.BaseMyReservationAdapter;
import cz.seltevex.teetimebase.asynch.CancelReservationTask;
import cz.seltevex.teetimebase.model.BaseReservation;
import cz.seltevex.teetimebase.model.MyReservationDataCache;
import cz.seltevex.teetimebase.model.ReservationListData;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.tournament.Tournament;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All bookings of the user: tee-time reservations and tournament registrations, sorted by date.
 * Subclasses list one kind only by overriding downloadDataFromWS. A reservation row can be
 * cancelled from its context menu.
 */
public class MyReservationAllFragment extends BaseLoadingListFragment<BaseReservation>
        implements BaseMyReservationAdapter.CancelReservationListener {

    @Override
    protected List<BaseReservation> downloadDataFromWS(TeeTimeRestClientProxy teeTimeRestClientProxy)
            throws Exception {
        List<BaseReservation> baseReservations = new ArrayList<>();
        Integer golferId = new UserManager(getActivity().getApplicationContext()).getGolferId();
        MyReservationDataCache dataCache = MyReservationDataCache.getInstance();
        // Each list is downloaded only while its cache is empty, so the pages of the view pager
        // share one download.
        if (dataCache.getMyReservationsCache() == null) {
            dataCache.setMyReservationsCache(teeTimeRestClientProxy.getReservations(golferId));
        }
        if (dataCache.getTournamentsCache() == null) {
            dataCache.setTournamentsCache(teeTimeRestClientProxy.getTournamentPersonalRegistrations(golferId));
        }
        baseReservations.addAll(dataCache.getMyReservationsCache());
        baseReservations.addAll(dataCache.getTournamentsCache());
        Collections.sort(baseReservations, new Comparator<BaseReservation>() {
            @Override
            public int compare(BaseReservation lhs, BaseReservation rhs) {
                return lhs.getDateTime().compareTo(rhs.getDateTime());
            }
        });
        return baseReservations;
    }

    /**
     * Loads the list again in the background. A filled cache is reused without a network call.
     */
    public void refreshDataFromWS() {
        executeDownloadDataTask();
    }

    /**
     * Drops a cancelled booking from the shown list without a download.
     */
    public void refreshData(BaseReservation baseReservation) {
        if (data != null && data.remove(baseReservation)) {
            if (data.isEmpty())
                showEmptyView();
            else
                reloadListData();
        }
    }

    @Override
    public void cancelReservation(int position) {
        final ReservationListData reservation = (ReservationListData) data.get(position);
        new CancelReservationTask(getActivity()) {
            @Override
            protected void onPostExecute(Exception response) {
                super.onPostExecute(response);
                if (response == null) {
                    // The cached lists still hold the cancelled reservation.
                    MyReservationDataCache.getInstance().clear();
                    // Inside the view pager every page drops the reservation.
                    if (getParentFragment() instanceof RefreshFragmentsListener)
                        ((RefreshFragmentsListener) getParentFragment()).refreshFragments(reservation);
                    else
                        refreshData(reservation);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reservation);
    }

    /**
     * Only tournament rows and dispatch reservations are enabled by the adapter.
     */
    @Override
    public void onListItemClick(AbsListView absListView, View view, int position, long id) {
        Intent intent;
        if (data.get(position) instanceof Tournament) {
            intent = new Intent(getActivity(), TournamentDetailActivity.class);
            intent.putExtra(MyReservationViewPagerFragment.TOURNAMENT_EXTRA, data.get(position));
        } else {
            intent = new Intent(getActivity(), ReservationDetailActivity.class);
            intent.putExtra(ReservationDetailActivity.RESERVATION_EXTRA, data.get(position));
        }
        startActivity(intent);
    }

    @Override
    protected BaseAdapter getDataListAdapter() {
        return new BaseMyReservationAdapter(this, data, this, null);
    }

    @Override
    protected String getTextEmptyView() {
        return getString(R.string.my_reservations_empty_view);
    }

    /**
     * Told by a page after a cancel, so that every page can refresh.
     */
    public interface RefreshFragmentsListener extends cz.seltevex.teetimebase.fragment.RefreshFragmentsListener {
    }
}
