/*
 * Describes one priced discount option for a game: a raw type string, a price and a display name
 * set by the constructor, plus club card data, a price id, restrictions and used cash-back filled
 * in through setters. The enum kind is not stored but recomputed by getType() from the string on
 * every call, so changing the string through its setter changes the reported kind. Serializing an
 * instance also serializes any non-null ClubCard and Restrictions it references.
 */
package cz.seltevex.teetimebase.model.cds;

import cz.seltevex.teetimebase.model.ClubCard;
import cz.seltevex.teetimebase.model.Restrictions;

import java.io.Serializable;

public class GameDiscount implements Serializable {

    private Restrictions restrictions;
    /**
     * Raw type text; getType() derives the DiscountType from it.
     */
    String discountTypeString;

    public String getDiscountTypeString() {
        return discountTypeString;
    }

    public void setDiscountTypeString(String discountTypeString) {
        this.discountTypeString = discountTypeString;
    }

    double price;
    String name;
    private ClubCard clubCardData;
    private int priceId;
    /**
     * Boxed Double that stays null until setUsedCashBack is called, unlike the primitive price,
     * which defaults to 0.
     */
    Double usedCashBack;

    /**
     * Only type, price and name are required; priceId starts at 0 and the object references at
     * null.
     */
    public GameDiscount(String discountType, double price, String name) {
        this.discountTypeString = discountType;
        this.price = price;
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares case-sensitively against fixed literals, the first match winning: "CDS_SUBSTITUTE"
     * gives CDS_SUBSTITUTE, the literal "CLUCARD" gives CLUBCARD_NEW, and any other text, such as
     * "cds", gives NONE. A null type string throws NullPointerException at the first equals call.
     */
    public DiscountType getType(){

        if (discountTypeString.equals("TEETIME")) {
            return DiscountType.TEETIME;
        } else if (discountTypeString.equals("CDS")) {
            return DiscountType.CDS;
        }else if (discountTypeString.equals("CDS_SALE")) {
            return DiscountType.CDS_SALE;
        }else if (discountTypeString.equals("CDS_SALE")) {
            return DiscountType.CDS_SUBSTITUTE;
        }else if (discountTypeString.equals("CDS_SUBSTITUTE")) {
                return DiscountType.CDS_SUBSTITUTE;
        }else if (discountTypeString.equals("COURSE")) {
            return DiscountType.COURSE;
        }else if (discountTypeString.equals("CASHBACK")) {
            return DiscountType.CASHBACK;
        }else if (discountTypeString.equals("PREPAID")) {
            return DiscountType.PREPAID;
        }else if (discountTypeString.equals("LIMIT")) {
            return DiscountType.LIMIT;
        }else if (discountTypeString.equals("CLUCARD")) {
            return DiscountType.CLUBCARD_NEW;
        }else {
            return DiscountType.NONE;
        }

    }

    public Double getUsedCashBack() {
        return usedCashBack;
    }

    public void setUsedCashBack(Double usedCashBack) {
        this.usedCashBack = usedCashBack;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setClubCardData(ClubCard clubCardData) {
        this.clubCardData = clubCardData;
    }

    public ClubCard getClubCardData() {
        return clubCardData;
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
    }

    public int getPriceId() {
        return priceId;
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
    }
}
