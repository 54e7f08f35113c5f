/*
 * Links a player's position to the position of a chosen discount, holding both the discount kind
 * and the GameDiscount object itself. The kind is set separately, and nothing here keeps it in
 * step with golferDiscount.getType().
 */
package cz.seltevex.teetimebase.model.cds;

public class PlayerDiscountTag {
    int playerPosition;
    int discountPosition;
    DiscountType discountType;

    public int getDiscountPosition() {
        return discountPosition;
    }

    public void setDiscountPosition(int discountPosition) {
        this.discountPosition = discountPosition;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Integer getPlayerPosition() {
        return playerPosition;
    }

    public void setPlayerPosition(int playerPosition) {
        this.playerPosition = playerPosition;
    }

    public GameDiscount getGolferDiscount() {
        return golferDiscount;
    }

    public void setGolferDiscount(GameDiscount golferDiscount) {
        this.golferDiscount = golferDiscount;
    }

    GameDiscount golferDiscount;

    public DiscountType getDiscountType() {
        return discountType;
    }

    public void setDiscountType(DiscountType discountType) {
        this.discountType = discountType;
    }
}
