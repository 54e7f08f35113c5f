/*
 * Holds a course's detail data: text fields, two Integer ratings and three lists, with no logic
 * beyond getters and setters.
 */
package cz.seltevex.teetimebase.model;

import java.util.ArrayList;
import java.util.List;

public class CourseDetail {

	String description;
	/**
	 * The photo and facility lists start empty, while pricelist stays null until setPricelist is
	 * called.
	 */
	List<Image> courseDetailPhotos = new ArrayList<Image>();
	List<Facility> courseFacilities = new ArrayList<Facility>();
	/**
	 * Integer rather than int, so a rating can be absent (null) instead of reading as 0.
	 */
	Integer baseRating;
	Integer facilityRating;
	String navigation;
	String mapPictureUrl;
	List<Pricelist> pricelist;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Image> getCourseDetailPhotos() {
		return courseDetailPhotos;
	}

	/**
	 * Setters replace the list reference and getters return the held list itself, so changes made
	 * through a returned list show up in this object.
	 */
	public void setCourseDetailPhotos(List<Image> courseDetailPhotos) {
		this.courseDetailPhotos = courseDetailPhotos;
	}

	public List<Facility> getCourseFacilities() {
		return courseFacilities;
	}

	public void setCourseFacilities(List<Facility> courseFacilities) {
		this.courseFacilities = courseFacilities;
	}

	public Integer getBaseRating() {
		return baseRating;
	}

	public void setBaseRating(Integer baseRating) {
		this.baseRating = baseRating;
	}

	public Integer getFacilityRating() {
		return facilityRating;
	}

	public void setFacilityRating(Integer facilityRating) {
		this.facilityRating = facilityRating;
	}

	public String getNavigation() {
		return navigation;
	}

	public void setNavigation(String navigation) {
		this.navigation = navigation;
	}

	public String getMapPictureUrl() {
		return mapPictureUrl;
	}

	public void setMapPictureUrl(String mapPictureUrl) {
		this.mapPictureUrl = mapPictureUrl;
	}

	public List<Pricelist> getPricelist() {
		return pricelist;
	}

	public void setPricelist(List<Pricelist> pricelist) {
		this.pricelist = pricelist;
	}
}
