/*
 * Carries the data for one row of a reservation list, on top of what BaseReservation holds: course
 * and device ids and names, reservation and item ids, golfer name, game type, voucher, golfer
 * count, and dispatch and paid flags. Every member is a plain field accessor, and nothing is
 * computed or validated here.
 */
package cz.seltevex.teetimebase.model;

public class ReservationListData extends BaseReservation{
    /**
     * The three device and course ids are primitive ints, so an unset id reads as 0. The
     * reservation and item ids are Integer and read as null until set.
     */
    private int courseId;
    private int deviceId;
    private int deviceId2;
    Integer idReservation;
    Integer idReservationItem;
    String deviceName;
    String courseName;
    String golferName;
    String gameType;
    String voucher;
    boolean isDispatch;
	/**
	 * Both setIsPaid and setPaid write this one field, and isPaid() reads it.
	 */
	private boolean isPaid;
    int countGolfers;

    public int getCountGolfers() {
        return countGolfers;
    }

    public void setCountGolfers(int countGolfers) {
        this.countGolfers = countGolfers;
    }


    public boolean isDispatch() {
        return isDispatch;
    }

    public void setDispatch(boolean dispatch) {
        isDispatch = dispatch;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getGolferName() {
        return golferName;
    }

    public void setGolferName(String golferName) {
        this.golferName = golferName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Integer getIdReservation() {
        return idReservation;
    }

    public void setIdReservation(Integer idReservation) {
        this.idReservation = idReservation;
    }

    public Integer getIdReservationItem() {
        return idReservationItem;
    }

    public void setIdReservationItem(Integer idReservationItem) {
        this.idReservationItem = idReservationItem;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId2(int deviceId2) {
        this.deviceId2 = deviceId2;
    }

    public int getDeviceId2() {
        return deviceId2;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getCourseId() {
        return courseId;
    }

	/**
	 * Has the same effect as setPaid below, so either setter name sets the paid flag.
	 */
	public void setIsPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}
	public boolean isPaid() {
		return isPaid;
	}

	public void setPaid(boolean paid) {
		isPaid = paid;
	}
}
