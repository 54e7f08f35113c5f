/*
 * Extends Flight with a course name and id, a device name, an error message and two flags, each in
 * a package-visible field reached through a plain getter and setter. Fields never set stay at
 * null, 0 or false.
 */
package cz.seltevex.teetimebase.model;

public class SingleFlight extends Flight {
	String courseName;
	String deviceName;
	boolean hasOnlyOneResource;
	int idCourse;
	boolean mustUseSecondNine;
	String errorMessage;

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean isHasOnlyOneResource() {
		return hasOnlyOneResource;
	}

	public void setHasOnlyOneResource(boolean hasOnlyOneResource) {
		this.hasOnlyOneResource = hasOnlyOneResource;
	}

	public int getIdCourse() {
		return idCourse;
	}

	public void setIdCourse(int idCourse) {
		this.idCourse = idCourse;
	}

	public boolean isMustUseSecondNine() {
		return mustUseSecondNine;
	}

	public void setMustUseSecondNine(boolean mustUseSecondNine) {
		this.mustUseSecondNine = mustUseSecondNine;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	

}
