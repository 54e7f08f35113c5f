/*
 * Shared holder for the last loaded reservation and tournament lists, each typed as a list of some
 * BaseReservation subtype. Both start as null and clear sets them back to null, so callers must
 * treat null as "nothing cached".
 */
package cz.seltevex.teetimebase.model;

import java.util.List;

public class MyReservationDataCache {

	List<? extends BaseReservation> myReservationsCache;
	List<? extends BaseReservation> tournamentsCache;
	private static MyReservationDataCache instance = null;

	public static MyReservationDataCache getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new MyReservationDataCache();
		return instance;
	}

	public List<? extends BaseReservation> getMyReservationsCache() {
		return myReservationsCache;
	}

	/**
	 * The wildcard accepts a list of any BaseReservation subtype, but nothing except null can be
	 * added through the list a getter returns.
	 */
	public void setMyReservationsCache(List<? extends BaseReservation> myReservationsCache) {
		this.myReservationsCache = myReservationsCache;
	}

	public List<? extends BaseReservation> getTournamentsCache() {
		return tournamentsCache;
	}

	public void setTournamentsCache(List<? extends BaseReservation> tournamentsCache) {
		this.tournamentsCache = tournamentsCache;
	}

	public void clear() {
		this.myReservationsCache = null;
		this.tournamentsCache = null;
	}

}
