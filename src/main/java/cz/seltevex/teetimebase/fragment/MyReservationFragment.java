package cz.seltevex.teetimebase.fragment;

import android.os.Bundle;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.BaseReservation;
import cz.seltevex.teetimebase.model.MyReservationDataCache;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's tee-time reservations only.
 */
public class MyReservationFragment extends MyReservationAllFragment {
    @Override
    protected List<BaseReservation> downloadDataFromWS(TeeTimeRestClientProxy teeTimeRestClientProxy)
            throws Exception {
        List<BaseReservation> baseReservations = new ArrayList<>();
        UserManager userManager = new UserManager(getActivity().getApplicationContext());
        MyReservationDataCache dataCache = MyReservationDataCache.getInstance();
        // Always downloaded, so a reservation made since the last visit is listed. The cache hands
        // the list on to the other pages of the view pager.
        dataCache.setMyReservationsCache(teeTimeRestClientProxy.getReservations(userManager.getGolferId()));
        baseReservations.addAll(dataCache.getMyReservationsCache());
        return baseReservations;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cache cleared while the list was shown means a reservation was moved or cancelled. The
        // first showing is loaded by onActivityCreated.
        if (MyReservationDataCache.getInstance().getMyReservationsCache() == null && dataListAdapter != null) {
            refreshDataFromWS();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.drawer_my_reservations);
    }
}
