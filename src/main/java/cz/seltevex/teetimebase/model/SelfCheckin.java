/*
 * Holds self check-in status for one reservation item: availability, GPS and time flags, the
 * window in minutes before and after the tee time, and the needed versus actual distance. Two
 * methods turn the tee time and the window into minute counts measured from the current clock. A
 * third gives the gap between actual and needed distance, and the rest are plain accessors. The
 * tee time must be set before either minute method is called.
 */
package cz.seltevex.teetimebase.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SelfCheckin implements Serializable{

    String courseName;
    String reason;
    String gameType;
    String resultMessage;
    boolean isAvailable;
    boolean isGpsOK;
    boolean isTimeOk;
    int minuteBefore;
    int minuteAfter;
    int distanceNeeded;
    int distanceActual;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getMinuteBefore() {
        return minuteBefore;
    }

    public void setMinuteBefore(int minuteBefore) {
        this.minuteBefore = minuteBefore;
    }

    public int getMinuteAfter() {
        return minuteAfter;
    }

    public void setMinuteAfter(int minuteAfter) {
        this.minuteAfter = minuteAfter;
    }

    public boolean isGpsOK() {
        return isGpsOK;
    }

    public void setGpsOK(boolean gpsOK) {
        isGpsOK = gpsOK;
    }

    public boolean isTimeOk() {
        return isTimeOk;
    }

    public void setTimeOk(boolean timeOk) {
        isTimeOk = timeOk;
    }

    public Date getTeeTime() {
        return teeTime;
    }

    public void setTeeTime(Date teeTime) {
        this.teeTime = teeTime;
    }

    Date teeTime;

    /**
     * Takes the whole minutes from now to the tee time, truncated toward zero, and adds
     * minuteBefore plus one. For example, a tee time 30.5 minutes ahead with minuteBefore 20 gives
     * 30 + 20 + 1 = 51. The time zone passed to Calendar does not change the millisecond instant
     * used.
     */
    public int minutesTillSelfCheckStart() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        Date now = calendar.getTime();

        long m_millisecondDifference = getTeeTime().getTime() - now.getTime();
        long m_minuteDifference = m_millisecondDifference / (60 * 1000);

        return (int) m_minuteDifference + getMinuteBefore() + 1;
    }

    /**
     * Takes the whole minutes elapsed since the tee time and adds minuteAfter plus one; the
     * elapsed part is negative before the tee time. For example, 10 minutes after the tee time
     * with minuteAfter 15 gives 10 + 15 + 1 = 26.
     */
    public int minutesTillSelfCheckEnd() {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();

        long m_millisecondDifference = now.getTime() - getTeeTime().getTime();
        long m_minuteDifference = m_millisecondDifference / (60 * 1000);

        return (int) m_minuteDifference + getMinuteAfter() + 1;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    long idResItem;

    public long getIdResItem() {
        return idResItem;
    }

    public void setIdResItem(long idResItem) {
        this.idResItem = idResItem;
    }


    public int getDistanceNeeded() {
        return distanceNeeded;
    }

    public void setDistanceNeeded(int distanceNeeded) {
        this.distanceNeeded = distanceNeeded;
    }

    public int getDistanceActual() {
        return distanceActual;
    }

    public void setDistanceActual(int distanceActual) {
        this.distanceActual = distanceActual;
    }

    /**
     * Subtracts the needed distance from the actual one, so 500 actual against 300 needed gives
     * 200, and a shortfall comes out negative.
     */
    public int requiredAdditionalDistance() {
        return this.distanceActual - this.distanceNeeded;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
