/*
 * Extends CourseSimple with address, contact, coordinates, hole count and facility flags, all
 * stored as given without checks. The coordinates place the course's map marker, where they are
 * widened to double for LatLng. The boxed fields can stay null, which keeps "unknown" apart from 0
 * or false. The main photo starts as an empty Image instead of null.
 */
package cz.seltevex.teetimebase.model;

public class Course extends CourseSimple {
    /**
     * Fixes the serialized form's version, so changing fields can break reading older serialized
     * instances.
     */
    private static final long serialVersionUID = 1L;
    private String region;
    private String city;
    private String street;
    private String zip;
    private String tel;
    private String email;
    /**
     * Float latitude and longitude, which default to 0 when never set.
     */
    private float lat;
    private float lng;
    private int holesCount;
    /**
     * Boxed types, so null means unset. Unboxing a null value into int or boolean throws.
     */
    private Integer equipment;
    private Boolean isOutDoor;
    private Boolean isClosed;
    /**
     * Starts as an empty Image, so getMainPhoto returns null only after setMainPhoto(null).
     */
    private Image mainPhoto = new Image();

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public int getHolesCount() {
        return holesCount;
    }

    public void setHolesCount(int holesCount) {
        this.holesCount = holesCount;
    }

    public Integer getEquipment() {
        return equipment;
    }

    public void setEquipment(Integer equipment) {
        this.equipment = equipment;
    }

    public Boolean getIsOutDoor() {
        return isOutDoor;
    }

    public void setIsOutDoor(Boolean isOutDoor) {
        this.isOutDoor = isOutDoor;
    }

    public Boolean getIsClosed() {
        return isClosed;
    }

    public void setIsClosed(Boolean isClosed) {
        this.isClosed = isClosed;
    }

    public Image getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(Image mainPhoto) {
        this.mainPhoto = mainPhoto;
    }
}
