/*
 * Pairs a round number, kept as a string, with the tee details for that round; the list stays null
 * until set.
 */
package cz.seltevex.teetimebase.model.tournament;

import java.util.List;

public class TeeRoundDetail {
	String number;
	List<TeeDetail> tees;
	
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public List<TeeDetail> getTees() {
		return tees;
	}
	public void setTees(List<TeeDetail> tees) {
		this.tees = tees;
	}
	
	
}
