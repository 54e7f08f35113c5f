package cz.seltevex.teetimebase.model.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Reservations.
 */
public class Reservations {


    List<Reservation> reservations = new ArrayList<>();

    /**
     * Instantiates a new Reservations.
     */
    public Reservations(){
        init();
    }


    private void init(){
        // The order is offline, then online.
        reservations.addAll(getDefaultReservations());
    }

    /**
     * Gets reservations.
     *
     * @return the reservations
     */
    public List<Reservation> getReservations() {
        return reservations;
    }

    /**
     * Sets reservations.
     *
     * @param reservations the reservations
     */
    public void setReservations(List<Reservation> reservations) {
        this.reservations = reservations;
    }


    /**
     * Gets default reservations.
     *
     * @return the default reservations
     */
    public List<Reservation> getDefaultReservations(){
        // Builds fresh objects on every call, so returned lists share no entries.
        List<Reservation> res = new ArrayList<>();
        res.add(new Reservation(2, "OFFLINE", "0"));
        res.add(getOnline());
        return res;
    }

    /**
     * Gets online.
     *
     * @return the online
     */
    public Reservation getOnline(){
        // Returns a new object on every call. Identity comparison between two results is always
        // false.
        return new Reservation(1, "ONLINE", "1");
    }
}
