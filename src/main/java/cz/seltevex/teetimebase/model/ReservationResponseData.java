/*
 * Pairs a reservation id with a shop-card id, both nullable Integers read and written through
 * plain accessors, with no other logic.
 */
package cz.seltevex.teetimebase.model;

public class ReservationResponseData {
    Integer idReservation;
    Integer idShopCard;

    public Integer getIdReservation() {
        return idReservation;
    }

    public void setIdReservation(Integer idReservation) {
        this.idReservation = idReservation;
    }

    public Integer getIdShopCard() {
        return idShopCard;
    }

    public void setIdShopCard(Integer idShopCard) {
        this.idShopCard = idShopCard;
    }
}
