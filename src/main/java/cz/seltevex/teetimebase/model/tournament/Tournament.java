package cz.seltevex.teetimebase.model.tournament;

import com.android.internal.util.Predicate;

import cz.seltevex.teetimebase.model.BaseReservation;

import java.io.Serializable;

public class Tournament extends BaseReservation implements Serializable {

	Integer id;
	String name;
	String courseName;
	String fees;
	String note;
	int numRounds;
	boolean openedReg;
	boolean registered;
	boolean favorite;
	/**
	 * Not serialized: the tournament travels in intents and bundles.
	 */
	transient Predicate<Boolean> registrationCallback;

	public Tournament() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getFees() {
		return fees;
	}

	public void setFees(String fees) {
		this.fees = fees;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getNumRounds() {
		return numRounds;
	}

	public void setNumRounds(int numRounds) {
		this.numRounds = numRounds;
	}

	public boolean getOpenedReg() {
		return openedReg;
	}

	public void setOpenedReg(boolean openedReg) {
		this.openedReg = openedReg;
	}

	public boolean getRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setRegistrationCallback(Predicate<Boolean> registrationCallback) {
		this.registrationCallback = registrationCallback;
	}

	public Predicate<Boolean> getRegistrationCallback() {
		return registrationCallback;
	}

	public Tournament getClone() {
		Tournament clone = new Tournament();
		clone.setId(id);
		clone.setName(name);
		clone.setCourseName(courseName);
		clone.setDateTime(getDateTime());
		clone.setFees(getFees());
		clone.setNote(note);
		clone.setNumRounds(numRounds);
		clone.setOpenedReg(openedReg);
		clone.setRegistered(registered);
		clone.setFavorite(favorite);
		clone.registrationCallback = registrationCallback;
		return clone;
	}
}
