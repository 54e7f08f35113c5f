/*
 * Holds four nullable Boolean flags, covering reservation, sale and the two identification
 * requirements, plus a terms string, all with plain accessors. Being Serializable, it can be
 * written out as part of a serialized ReservationManager.
 */
package cz.seltevex.teetimebase.model;

import java.io.Serializable;

public class Restrictions implements Serializable {

    /**
     * These fields are package-private. ReservationManager reads isForReservation and isForSale
     * directly and unboxes them, so those two must be non-null when its getIsForSale or
     * getIsForReservation runs. The setters write these same fields.
     */
    Boolean isForReservation;
    Boolean isForSale;
    Boolean requiredSaleIdentification;
    Boolean requiredReceptionIdentification;
    String terms;

    public Boolean getIsForReservation() {
        return isForReservation;
    }

    public void setIsForReservation(Boolean forReservation) {
        isForReservation = forReservation;
    }

    public Boolean getIsForSale() {
        return isForSale;
    }

    public void setIsForSale(Boolean forSale) {
        isForSale = forSale;
    }

    public Boolean getRequiredSaleIdentification() {
        return requiredSaleIdentification;
    }

    public void setRequiredSaleIdentification(Boolean requiredSaleIdentification) {
        this.requiredSaleIdentification = requiredSaleIdentification;
    }

    public Boolean getRequiredReceptionIdentification() {
        return requiredReceptionIdentification;
    }

    public void setRequiredReceptionIdentification(Boolean requiredReceptionIdentification) {
        this.requiredReceptionIdentification = requiredReceptionIdentification;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }
}
