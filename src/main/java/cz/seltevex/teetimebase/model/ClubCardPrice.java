/*
 * Extends Price with two Boolean flags and a club card price; the flags stay null until set, so
 * unboxing an unset getter result throws NullPointerException.
 */
package cz.seltevex.teetimebase.model;

public class ClubCardPrice extends Price {
	
	Boolean isForReservation;
	
	Boolean isForSale;

	double clubcardPrice;
	
	public Boolean getForReservation() {
		return isForReservation;
	}

	public void setForReservation(Boolean isForReservation) {
		this.isForReservation = isForReservation;
	}

	public Boolean getForSale() {
		return isForSale;
	}

	public void setForSale(Boolean isForSale) {
		this.isForSale = isForSale;
	}

	public double getClubcardPrice() {
		return clubcardPrice;
	}

	public void setClubcardPrice(double clubcardPrice) {
		this.clubcardPrice = clubcardPrice;
	}

	

}
