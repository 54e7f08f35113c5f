/*
 * Adds to Tournament the detail data of one event: mostly free-text sections, category and
 * per-round tee lists, a day count and a registration window. Values are returned as stored, and
 * the only derived value is the formatted registration window.
 */
package cz.seltevex.teetimebase.model.tournament;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TournamentDetail extends Tournament {
	/**
	 * Fixed serial version so Java serialization keeps treating differently compiled forms of this
	 * class as compatible.
	 */
	private static final long serialVersionUID = -7272797681915366288L;

	private String organizer;
	private List<CategoryDetail> categories;
	private List<TeeRoundDetail> tees;
	
	/**
	 * Free-text sections of the tournament description, stored and returned exactly as set.
	 */
	private String formOfRegistration;
	private String conditions;
	private String refundCost;
	private String cattering;
	private String fees;
	private String prize;
	private String winConditions;
	private String startMethod;
	private String description;
	private Integer daysCount;
		
	private String federation;
	
	/**
	 * Bounds of the registration window; either may be null, which getFormatedRegDates allows for.
	 */
	private Date regFrom;
	private Date regTo;
		
	
	public List<CategoryDetail> getCategories() {
		return categories;
	}

	public void setCategories(List<CategoryDetail> categories) {
		this.categories = categories;
	}

	public List<TeeRoundDetail> getTees() {
		return tees;
	}

	public void setTees(List<TeeRoundDetail> tees) {
		this.tees = tees;
	}

	/**
	 * Overrides the parent's fee accessors so fees are read from and written to this class's own
	 * field.
	 */
	@Override
	public String getFees() {
		return fees;
	}

	@Override
	public void setFees(String fees) {
		this.fees = fees;
	}
	
	public Integer getDaysCount() {
		return daysCount;
	}

	public void setDaysCount(Integer daysCount) {
		this.daysCount = daysCount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFormOfRegistration() {
		return formOfRegistration;
	}

	public void setFormOfRegistration(String formOfRegistration) {
		this.formOfRegistration = formOfRegistration;
	}


	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public String getRefundCost() {
		return refundCost;
	}

	public void setRefundCost(String refundCost) {
		this.refundCost = refundCost;
	}

	public String getStartMethod() {
		return startMethod;
	}

	public void setStartMethod(String startMethod) {
		this.startMethod = startMethod;
	}

	public String getWinConditions() {
		return winConditions;
	}

	public void setWinConditions(String winConditions) {
		this.winConditions = winConditions;
	}

	public String getCattering() {
		return cattering;
	}

	public void setCattering(String cattering) {
		this.cattering = cattering;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public void setFederation(String federation) {
		this.federation = federation;
	}

	public String getFederation() {
		return federation;
	}
	
	public Date getRegFrom() {
		return regFrom;
	}

	public void setRegFrom(Date regFrom) {
		this.regFrom = regFrom;
	}

	public Date getRegTo() {
		return regTo;
	}

	public void setRegTo(Date regTo) {
		this.regTo = regTo;
	}

	/**
	 * Returns an empty string when both dates are null. Otherwise each present date is formatted
	 * as day.month.year hours:minutes in the default time zone and a missing side is left blank,
	 * so with only regFrom set the result ends in " - ".
	 */
	public String getFormatedRegDates() {
		if(regTo == null && regFrom== null) return "";
		return String.format("%s - %s",
				regFrom != null ? new SimpleDateFormat("dd.MM.yyyy HH:mm").format(regFrom) : "",
				regTo != null ? new SimpleDateFormat("dd.MM.yyyy HH:mm").format(regTo) : ""
		);
	}
	
}
