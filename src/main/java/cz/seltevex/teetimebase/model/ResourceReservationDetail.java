/*
 * Reservation details for a resource: a note, and the maximum number of days kept as a string and
 * not parsed.
 */
package cz.seltevex.teetimebase.model;

public class ResourceReservationDetail {
    private String note;
    private String maxDays;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMaxDays() {
        return maxDays;
    }

    public void setMaxDays(String maxDays) {
        this.maxDays = maxDays;
    }
}
