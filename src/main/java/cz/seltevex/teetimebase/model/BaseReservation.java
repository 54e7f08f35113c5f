/*
 * Serializable base that holds a booking's date and time. Reservation lists sort by that value.
 */
package cz.seltevex.teetimebase.model;

import java.io.Serializable;
import java.util.Date;

public class BaseReservation implements Serializable {
    private static final long serialVersionUID = 1L;
    private Date dateTime;

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
}
