/*
 * Holds a cash-back amount and the club card id it applies to; UserManager persists both fields
 * and reads -1 for each when unset.
 */
package cz.seltevex.teetimebase.model.cashback;

public class CashBack {
     double amount;
     int idClubCard;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getIdClubCard() {
        return idClubCard;
    }

    public void setIdClubCard(int idClubCard) {
        this.idClubCard = idClubCard;
    }

}
