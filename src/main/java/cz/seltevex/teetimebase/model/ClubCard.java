/*
 * Serializable bean holding one club card's values, each read and written through a plain getter
 * and setter.
 */
package cz.seltevex.teetimebase.model;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so instances serialize without further setup.
 */
public class ClubCard implements Serializable{
    
	int idCard;

	int limit;

	int requiredCount;

	String name;

	String note;
	
	boolean transfer;
	
	String icoUrl;
	
	/**
	 * The other fields are package-private and can also be set directly from this package;
	 * paymentNote is reachable only through its accessors.
	 */
	private String paymentNote;

	public int getIdCard() {
		return idCard;
	}

	public void setIdCard(int idCard) {
		this.idCard = idCard;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getRequiredCount() {
		return requiredCount;
	}

	public void setRequiredCount(int requiredCount) {
		this.requiredCount = requiredCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isTransfer() {
		return transfer;
	}

	public void setTransfer(boolean transfer) {
		this.transfer = transfer;
	}

	public String getIcoUrl() {
		return icoUrl;
	}

	public void setIcoUrl(String icoUrl) {
		this.icoUrl = icoUrl;
	}

	public String getPaymentNote() {
		return paymentNote;
	}

	public void setPaymentNote(String paymentNote) {
		this.paymentNote = paymentNote;
	}

	
}
