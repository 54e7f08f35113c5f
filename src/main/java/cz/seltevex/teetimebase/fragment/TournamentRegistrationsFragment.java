/*
 * Lists the signed-in golfer's tournament registrations, reusing the list behavior of
 * MyReservationAllFragment and supplying only the download step and the screen title.
 */
package cz.seltevex.teetimebase.fragment;

import android.os.Bundle;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.BaseReservation;
import cz.seltevex.teetimebase.model.MyReservationDataCache;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.util.ArrayList;
import java.util.List;

public class TournamentRegistrationsFragment extends MyReservationAllFragment {
    @Override
    protected List<BaseReservation> downloadDataFromWS(TeeTimeRestClientProxy teeTimeRestClientProxy)
            throws Exception {
        List<BaseReservation> baseReservations = new ArrayList<>();
        UserManager userManager = new UserManager(getActivity().getApplicationContext());
        Integer golferId = userManager.getGolferId();
        MyReservationDataCache dataCache = MyReservationDataCache.getInstance();
        // The web service is called only while the shared cache is empty; otherwise the cached
        // registrations are used, copied into a new list for the caller.
        if (dataCache.getTournamentsCache() == null) {
            dataCache.setTournamentsCache(teeTimeRestClientProxy
                    .getTournamentPersonalRegistrations(golferId));
        }
        baseReservations.addAll(dataCache.getTournamentsCache());
        return baseReservations;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a refresh on every resume, not only the first time the fragment is shown.
        refreshDataFromWS();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.drawer_tournament_registrations);
    }

}
