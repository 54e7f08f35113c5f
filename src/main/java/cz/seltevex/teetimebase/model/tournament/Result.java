package cz.seltevex.teetimebase.model.tournament;

public class Result extends AttachmentBaseModel {

	String golferName;
	Integer golferId;
	String hcpBefore;
	String hcpAfter;
	Integer orderFrom;
	Integer orderTo;
	String orderStr;
	String score;
	String score1;
	String score2;
	String score3;
	String score4;

	public String getGolferName() {
		return golferName;
	}

	public void setGolferName(String golferName) {
		this.golferName = golferName;
	}

	public Integer getGolferId() {
		return golferId;
	}

	public void setGolferId(Integer golferId) {
		this.golferId = golferId;
	}

	public String getHcpBefore() {
		return hcpBefore;
	}

	public void setHcpBefore(String hcpBefore) {
		this.hcpBefore = hcpBefore;
	}

	public String getHcpAfter() {
		return hcpAfter;
	}

	public void setHcpAfter(String hcpAfter) {
		this.hcpAfter = hcpAfter;
	}

	public void setOrderFrom(Integer orderFrom) {
		this.orderFrom = orderFrom;
	}

	public void setOrderTo(Integer orderTo) {
		this.orderTo = orderTo;
	}

	public String getOrderStr() {
		return orderStr;
	}

	public void setOrderStr(String orderStr) {
		this.orderStr = orderStr;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScore1() {
		return score1;
	}

	public void setScore1(String score1) {
		this.score1 = score1;
	}

	public String getScore2() {
		return score2;
	}

	public void setScore2(String score2) {
		this.score2 = score2;
	}

	public String getScore3() {
		return score3;
	}

	public void setScore3(String score3) {
		this.score3 = score3;
	}

	public String getScore4() {
		return score4;
	}

	public void setScore4(String score4) {
		this.score4 = score4;
	}
}
