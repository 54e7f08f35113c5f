/*
 * Keeps reservation data and the last loading state in a retained fragment, so both survive the
 * host activity being recreated. The host activity must implement LoadingFragmentListener. The
 * reference is taken in onAttach and dropped in onDetach, so it is non-null only while the
 * fragment is attached.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.model.ReservationListData;

import java.util.ArrayList;
import java.util.List;

public class ReservationLoadingFragment extends Fragment {

    private boolean wasLastLoadingStateShown;
    private List<ReservationListData> reservations = new ArrayList<>();
    private LoadingFragmentListener listener;

    public interface LoadingFragmentListener {

        void showLoading();

        void hideLoading();

        void changeDataSet(List<ReservationListData> list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps reservations and wasLastLoadingStateShown across
        // configuration changes instead of building a new fragment.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        if (!(a instanceof ReservationLoadingFragment.LoadingFragmentListener)) {
            throw new ClassCastException(a.toString()
                    + " must implemenet PlayersLoadingFragment.LoadingFragmentListener");
        }
        this.listener = (ReservationLoadingFragment.LoadingFragmentListener) a;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the retained fragment does not keep pointing at an activity it has been
        // detached from.
        this.listener = null;
    }

    public boolean isWasLastLoadingStateShown() {
        return wasLastLoadingStateShown;
    }

    public List<ReservationListData> getReservations() {
        // Returns the fragment's own list rather than a copy, so a caller's changes alter the
        // stored data.
        return reservations;
    }


}
