/*
 * Holds a start date and an end date; nothing checks that dateFrom comes before dateTo, and either
 * may be null.
 */
package cz.seltevex.teetimebase.model;

import java.util.Date;

public class Interval {
    private Date dateFrom;
    private Date dateTo;

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }
}
