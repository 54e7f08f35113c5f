/*
 * Holds one player of a reservation as a golfer id, a golfer name and an integer price, all
 * nullable wrappers read and written through plain accessors.
 */
package cz.seltevex.teetimebase.model;

public class ReservationPlayer {
    Integer golferId;
    String golferName;
    Integer price;

    public Integer getGolferId() {
        return golferId;
    }

    public void setGolferId(Integer golferId) {
        this.golferId = golferId;
    }

    public String getGolferName() {
        return golferName;
    }

    public void setGolferName(String golferName) {
        this.golferName = golferName;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }
}
