/*
 * Serializable price entry that pairs an integer price id with a floating-point amount; as a
 * double, the amount can carry binary rounding error.
 */
package cz.seltevex.teetimebase.model;

import java.io.Serializable;

public class Price implements Serializable {
    private static final long serialVersionUID = 1L;
    private int idPrice;
    private double price;

    public int getIdPrice() {
        return idPrice;
    }

    public void setIdPrice(int idPrice) {
        this.idPrice = idPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
