package cz.seltevex.teetimebase.model.tournament;

import android.text.TextUtils;

public class TeeDetail {

	String name;
	String sex;
	String hcpFrom;
	String hcpTo;
	String ageFrom;
	String ageTo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setHcpFrom(String hcpFrom) {
		this.hcpFrom = hcpFrom;
	}

	public void setHcpTo(String hcpTo) {
		this.hcpTo = hcpTo;
	}

	public void setAgeFrom(String ageFrom) {
		this.ageFrom = ageFrom;
	}

	public void setAgeTo(String ageTo) {
		this.ageTo = ageTo;
	}

	public String getHcpFormated() {
		return formatRange(hcpFrom, hcpTo);
	}

	public String getAgeFormated() {
		return formatRange(ageFrom, ageTo);
	}

	/**
	 * Joins both ends by " - ". The server sends a missing end as empty or as the text "null";
	 * such an end is left blank, and with both missing the result is an empty string.
	 */
	private static String formatRange(String from, String to) {
		from = TextUtils.isEmpty(from) || from.equals("null") ? "" : from;
		to = TextUtils.isEmpty(to) || to.equals("null") ? "" : to;
		if (from.isEmpty() && to.isEmpty()) return "";
		return String.format("%s - %s", from, to);
	}
}
