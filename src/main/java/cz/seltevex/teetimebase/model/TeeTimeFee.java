/*
 * Holds a fee's price, currency and remaining amount, plus a map from claim id to TeeTimeFeeLock
 * that records which claims already used the fee. The map starts as an empty HashMap and is
 * serialized along with the fee.
 */
package cz.seltevex.teetimebase.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TeeTimeFee implements Serializable{
	private static final long serialVersionUID = 1L;
	Double price;
	String curency;
	Integer amountLeft;
	
	Map<Integer, TeeTimeFeeLock> usedFees = new HashMap<>();
	
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public String getCurency() {
		return curency;
	}
	public void setCurency(String curency) {
		this.curency = curency;
	}
	public Integer getAmountLeft() {
		return amountLeft;
	}
	public void setAmountLeft(Integer amountLeft) {
		this.amountLeft = amountLeft;
	}
	public Map<Integer, TeeTimeFeeLock> getUsedFees() {
		return usedFees;
	}
	
	/**
	 * True only when the map holds a non-null lock for claimId, so false for every claim until
	 * usedFees is filled or replaced.
	 */
	public Boolean isUsedTTFeeForPosition(Integer claimId){
		if(usedFees.get(claimId) != null){
			return true;
		}else{
			return false;
		}
	}
	
	public void setUsedFees(Map<Integer, TeeTimeFeeLock> usedFees) {
		this.usedFees = usedFees;
	}
	
	
}
