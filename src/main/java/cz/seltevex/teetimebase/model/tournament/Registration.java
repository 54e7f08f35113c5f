/*
 * One golfer registered in a tournament, keeping a search-ready copy of the name next to the
 * display name so registrations can be sorted and searched by it. The friendship type is set
 * either directly or parsed from a string by PlayMate.
 */
package cz.seltevex.teetimebase.model.tournament;

import cz.seltevex.teetimebase.Sex;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.util.StringHelper;

//soucast kolekce v detailni struktururem turnaje
public class Registration extends AttachmentBaseModel implements Comparable<Registration> {

	String golferName;
	String golferNameForSearch;
	String memberNumber;
	String clubName;
	Sex sex;
	private PlayMate.FriendshipType friendshipType;
	
	String hcp;
	
	Integer golferId;

	public String getGolferName() {
		return golferName;
	}

	/**
	 * The search form has no other setter in this class, so this keeps both name fields in step.
	 */
	public void setGolferName(String golferName) {
		this.golferNameForSearch = StringHelper.prepareForSearch(golferName);
		this.golferName = golferName;
	}
	
	public String getGolferNameForSearch() {
		return this.golferNameForSearch;
	}

	public Integer getGolferId() {
		return golferId;
	}

	public void setGolferId(Integer golferId) {
		this.golferId = golferId;
	}

	public String getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	public String getClubName() {
		return clubName;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public String getHcp() {
		return hcp;
	}

	public void setHcp(String hcp) {
		this.hcp = hcp;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	@Override
	public int compareTo(Registration o) {
		return this.getGolferNameForSearch().compareTo(o.getGolferNameForSearch());
	}

	public PlayMate.FriendshipType getFriendshipType() {
		return friendshipType;
	}

	public void setFriendshipType(PlayMate.FriendshipType friendshipType) {
		this.friendshipType = friendshipType;
	}
	
	public void setFriendshipType(String friendshipType) {
		this.friendshipType = PlayMate.getFriendshipType(friendshipType);
	}
}
