/*
 * Holds the single tournament list filter for the app. The date range and the open-registration
 * flag live in memory, while region, state, favorite-only mode, selected courses and favorites are
 * read from and written to SettingManager. getInstance creates the filter lazily with default
 * dates, resetInstance returns it to a base state, and describeYourself turns the current settings
 * into a short label.
 */
package cz.seltevex.teetimebase.model.tournament;

import android.content.Context;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.datasource.RegionDataSource;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.util.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Singleton pattern. Aplication filter on instance of class. Application have only one instance of this clas. In instance stored data
 * about filter values.
 * 
 */
public class TournamentFilter {

	private static TournamentFilter instance;
	Date dateFrom, dateTo;
	/**
	 * Raised by setFavorites and cleared through setNeedsReload; this class never reads it itself.
	 */
	boolean needsReload;
	SettingManager settingManager;
	boolean onlyOpenRegistration = false;
	
	public boolean isOnlyOpenRegistration() {
		return onlyOpenRegistration;
	}

	public void setOnlyOpenRegistration(boolean onlyOpenRegistration) {
		this.onlyOpenRegistration = onlyOpenRegistration;
	}

	public static TournamentFilter getInstance() {
		// The constructor is private, so this is the only way to get an instance; dates are set
		// right after creation because the constructor leaves them null.
		if (instance == null) {
			instance = new TournamentFilter();
			instance.setDefaultDates();
		}
		return instance;
	}

	/**
	 * Returns the filter to its base state: region -1, no selected courses, no open-registration
	 * limit, favorites-only on exactly when a user is logged in, and default dates, using a new
	 * SettingManager.
	 */
	public void resetInstance() {
		dateFrom = null;
		dateTo = null;
		settingManager = new SettingManager(TeeTimeApplication.getContext());
		settingManager.setTournamentSelectedRegion(-1);
		settingManager.setTournamentSelectedCourses(new ArrayList<CourseSimple>());
		settingManager.setTournamentFavoriteOnly(new UserManager(TeeTimeApplication.getContext()).isUserLoged());
		onlyOpenRegistration = false;
		instance.setDefaultDates();
	}

	// Default constructor
	private TournamentFilter() {
		settingManager = new SettingManager(TeeTimeApplication.getContext());
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public Integer getRegionId() {
		return settingManager.getTournamentSelectedRegion();
	}

	public void setRegionId(Integer regionId) {
		settingManager.setTournamentSelectedRegion(regionId);
	}

	public boolean getFavoriteOnly() {
		return settingManager.getTournamentFavoriteOnly();
	}

	public void setFavoriteOnly(boolean favoriteOnly) {
		settingManager.setTournamentFavoriteOnly(favoriteOnly);
	}

	public Integer getStateId() {
		return settingManager.getTournamentSelectedState();
	}

	public void setStateId(Integer stateId) {
		settingManager.setTournamentSelectedState(stateId);
	}

	/**
	 * dateFrom is today with the time removed; dateTo is 14 days later when isCourseApp() is true
	 * and 5 days later otherwise, with Calendar rolling over month ends.
	 */
	public void setDefaultDates() {
		dateFrom = DateHelper.removeTime(new Date());
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateFrom);
		cal.add(Calendar.DAY_OF_MONTH, settingManager.isCourseApp() ? 14 : 5);
		dateTo = cal.getTime();
	}

	public boolean isNeedsReload() {
		return needsReload;
	}

	public void setNeedsReload(boolean needsReload) {
		this.needsReload = needsReload;
	}

	public void setTournamentSelectedCourses(List<CourseSimple> tournamentSelectedCourses) {
		// A null list is stored as an empty one, so this setter never hands null to the settings.
		tournamentSelectedCourses =  tournamentSelectedCourses == null ? new ArrayList<CourseSimple>() : tournamentSelectedCourses;
		settingManager.setTournamentSelectedCourses(tournamentSelectedCourses);
	}

	public List<CourseSimple> getTournamentSelectedCoursesWithProjection(boolean onlyWithProjection) {
		return settingManager.getTournamentSelectedCoursesWithProjection(onlyWithProjection);
	}

	public List<CourseSimple> getTournamentSelectedCourses() {
		return settingManager.getTournamentSelectedCourses();
	}

	/**
	 * Returns an empty string when no filter narrows the list: region -1 or 0, no selected courses
	 * and favorites-only off. Otherwise the label starts with the active-filter text and shows the
	 * first case that holds: favorite courses with their count, one course by name or several with
	 * a count, then the region name from the database. Favorites-only with no courses and no
	 * region also returns an empty string.
	 */
	public String describeYourself(Context context) {
		List<CourseSimple> tournamentSelectedCourses = this.getTournamentSelectedCourses();
		if ((this.getRegionId() == -1 || this.getRegionId() == 0) && (tournamentSelectedCourses == null || tournamentSelectedCourses.isEmpty()) && !this.getFavoriteOnly()) {
			// app is in base state
			return "";
		} else {
			// some filter is active
			String name = context.getString(R.string.tourn_filter_active) + " - ";

			if (this.getFavoriteOnly() && (tournamentSelectedCourses != null && !tournamentSelectedCourses.isEmpty())) {
				name = name + context.getString(R.string.tourn_filter_fav_courses) + String.format(Locale.ENGLISH, " (%d)", tournamentSelectedCourses.size());
			} else if (!this.getFavoriteOnly() && (tournamentSelectedCourses != null && !tournamentSelectedCourses.isEmpty())) {
				name = name + (tournamentSelectedCourses.size() == 1 ? tournamentSelectedCourses.get(0).getName() : context.getString(R.string.tourn_filter_multiple_courses) + String.format(Locale.ENGLISH, " (%d)", tournamentSelectedCourses.size()));
			} else if (this.getRegionId() != -1 && this.getRegionId() != 0) {
				RegionDataSource regionData = new RegionDataSource(context);
				regionData.open();
				name = name + regionData.getRegionsById(this.getRegionId()).getName();
				regionData.close();
			} else {
				return "";
			}

			return name;
		}
	}

	private List<String> favorites;
	/**
	 * Loaded from settingManager on first call and cached; later calls return the same list
	 * without rereading the settings.
	 */
	public List<String> getFavorites() {
		if (favorites == null) {
			this.favorites = settingManager.getFavorites();
		}
		return favorites;
	}

	public void setFavorites(List<String> favorites) {
		// Updates the cached list and the stored settings together, then raises needsReload for
		// readers of isNeedsReload.
		this.favorites = favorites;
		settingManager.setFavorites(this.favorites);
		this.needsReload = true;
	}
}
