/*
 * Serializable record of one fee lock: the locked claim's id, the date it was locked and an amount
 * left, each with a getter and setter. TeeTimeFee stores these keyed by claim id.
 */
package cz.seltevex.teetimebase.model;

import java.io.Serializable;
import java.util.Date;

public class TeeTimeFeeLock implements Serializable{
	private static final long serialVersionUID = 1L;
	Integer idLockedClaim;
	Date lockedDate;
	Integer almoutLeft;
	
	public Integer getIdLockedClaim() {
		return idLockedClaim;
	}
	public void setIdLockedClaim(Integer idLockedClaim) {
		this.idLockedClaim = idLockedClaim;
	}
	public Date getLockedDate() {
		return lockedDate;
	}
	public void setLockedDate(Date lockedDate) {
		this.lockedDate = lockedDate;
	}
	
	public Integer getAlmoutLeft() {
		return almoutLeft;
	}
	public void setAlmoutLeft(Integer almoutLeft) {
		this.almoutLeft = almoutLeft;
	}
	
	
	
}
