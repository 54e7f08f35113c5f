/*
 * One flight in a start list, with its number, start time, start hole and four golfer name slots
 * held as plain strings. The start hole is a primitive int, so it reads 0 until set, while the
 * other values stay null.
 */
package cz.seltevex.teetimebase.model.tournament;

import java.util.Date;

/**
 * Objekt reprezentujici flight ve startlistu
 *
 */
public class StartListFlight extends AttachmentBaseModel {
	
	Integer flightNumber;
	
	private int startHole;
	
	public Integer getFlightNumber() {
		return flightNumber;
	}

	public void setFlightNumber(Integer flightNumber) {
		this.flightNumber = flightNumber;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	Date startTime;
	
	/**
	 * These fields start with a capital letter but are reached through getGolferN and setGolferN.
	 */
	String Golfer1;
	String Golfer2;
	String Golfer3;
	String Golfer4;
	
	public String getGolfer1() {
		return Golfer1;
	}
	public void setGolfer1(String golfer1) {
		this.Golfer1 = golfer1;
	}
	public String getGolfer2() {
		return Golfer2;
	}
	public void setGolfer2(String golfer2) {
		this.Golfer2 = golfer2;
	}
	public String getGolfer3() {
		return Golfer3;
	}
	public void setGolfer3(String golfer3) {
		this.Golfer3 = golfer3;
	}
	public String getGolfer4() {
		return Golfer4;
	}
	public void setGolfer4(String golfer4) {
		this.Golfer4 = golfer4;
	}
	public int getStartHole() {
		return startHole;
	}
	public void setStartHole(int startHole) {
		this.startHole = startHole;
	}
	

	
	
}
