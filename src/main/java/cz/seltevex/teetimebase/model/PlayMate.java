/*
 * Describes a play mate on top of Golfer, adding a member number, names, registration date, result
 * type, friendship type, home club and price. It keeps its own sex field and overrides getSex and
 * setSex to use it, so Golfer's sex field stays unset for PlayMate objects. compareTo orders by
 * member number length with longer numbers first, and toString joins the first and second names
 * for display.
 */
package cz.seltevex.teetimebase.model;

import android.text.TextUtils;

import cz.seltevex.teetimebase.Sex;

import java.io.Serializable;
import java.util.Date;

/**
 * Class for playmates
 * 
 */
public class PlayMate extends Golfer implements Serializable, Comparable<PlayMate> {
	private static final long serialVersionUID = 1L;
	private String memberNumber;
	private String secondName;
	private String firstName;
	private Date registrationDate;
	private ResultType resultType;
	private Integer id;
	private FriendshipType friendshipType;
	private String secondNameForSearch;
	private String homeClubName;
	private Double price;
	/**
	 * Shadows Golfer's sex field; the overridden accessors below read and write this one.
	 */
	private Sex sex;
	
	
	public Date getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(Date registrationDate) {
		this.registrationDate = registrationDate;
	}

	/**
	 * Favorite and Search are the only two values.
	 */
	public enum ResultType implements Serializable {
		Favorite, Search;
	}

	public enum FriendshipType {
		MUTUAL, MYFAVORITE, HISFAVORITE, NONE
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	public String getSecondName() {
		return secondName;
	}

	/**
	 * Writes secondName; the class has no setter named setSecondName.
	 */
	public void setLastName(String secondName) {
		this.secondName = secondName;
	}

	public String getSecondNameForSearch() {
		return secondNameForSearch;
	}

	/**
	 * Kept separately and not derived from secondName in this class.
	 */
	public void setSecondNameForSearch(String secondNameForSearch) {
		this.secondNameForSearch = secondNameForSearch;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public ResultType getResultType() {
		return resultType;
	}

	public void setResultType(ResultType resultType) {
		this.resultType = resultType;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	@Override
	public String toString() {
		// Example: first "A" and second "B" give "A B"; only second "B" gives " B" with a leading
		// space; both null or empty give "".
		String printName = "";
		if (!TextUtils.isEmpty(firstName)) {
			printName += firstName;
		}
		if (!TextUtils.isEmpty(secondName)) {
			printName += " " + secondName;
		}
		return printName;
	}

	public FriendshipType getFriendshipType() {
		return friendshipType;
	}

	public void setFriendshipType(FriendshipType friendshipType) {
		this.friendshipType = friendshipType;
	}

	public void setFriendshipType(String friendshipType) {
		this.friendshipType = getFriendshipType(friendshipType);
	}

	/**
	 * Matches exact, case-sensitive names, so "mutual" or any other text maps to NONE; a null
	 * argument throws NullPointerException because equals is called on it.
	 */
	public static FriendshipType getFriendshipType(String friendshipType) {
		if (friendshipType.equals("MUTUAL")) {
			return FriendshipType.MUTUAL;
		} else if (friendshipType.equals("MYFAVORITE")) {
			return FriendshipType.MYFAVORITE;
		} else if (friendshipType.equals("HISFAVORITE")) {
			return FriendshipType.HISFAVORITE;
		} else {
			return FriendshipType.NONE;
		}
	}

	/**
	 * Has the same effect as setFriendshipType(FriendshipType).
	 */
	public void setFrendshipType(FriendshipType friendshipType) {
		this.friendshipType = friendshipType;
	}

	public String getHomeClubName() {
		return homeClubName;
	}

	public void setHomeClubName(String homeClubName) {
		this.homeClubName = homeClubName;
	}

	@Override
	public int compareTo(PlayMate another) {
		if (this.memberNumber.length() > another.getMemberNumber().length()) {
			return -1;
		} else if (this.memberNumber.length() < another.getMemberNumber().length()) {
			return 1;
		}
		return 0;
	}

	@Override
	public Sex getSex() {
		return sex;
	}

	@Override
	public void setSex(Sex sex) {
		this.sex = sex;
	}

	
	
}
