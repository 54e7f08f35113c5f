package cz.seltevex.teetimebase.fragment;

import cz.seltevex.teetimebase.model.BaseReservation;

/**
 * Asks a host of reservation pages to refresh every page after one of them changed a reservation.
 */
public interface RefreshFragmentsListener {
    void refreshFragments(BaseReservation baseReservation);
}
