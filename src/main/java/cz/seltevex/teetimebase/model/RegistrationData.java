/*
 * Carries the fields of a new user registration: registration number, organization id, personal
 * and contact details, login name and password, birth date, sex, newsletter consent and language.
 * Every field is a plain mutable value with no validation, so callers must check required fields
 * and formats themselves.
 */
package cz.seltevex.teetimebase.model;

import cz.seltevex.teetimebase.Sex;

import java.util.Date;

public class RegistrationData {
    private String regNumber;
    /**
     * Integer rather than int, so a missing organization stays null instead of becoming 0.
     */
    private Integer idGolfOrganization;
    private String name;
    private String surname;
    private String mail;
    private String cellPhone;
    private String userName;
    /**
     * The password is held as a plain String for the whole lifetime of the object.
     */
    private String password;
    /**
     * java.util.Date is mutable, and the getter returns the same instance that the object holds.
     */
    private Date born;
    /**
     * Set directly as the enum, unlike Member, which converts from a string.
     */
    private Sex sex;
    private boolean sendNewsltter;
    /**
     * Language as free text; no format is enforced.
     */
    private String lang;

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public Integer getIdGolfOrganization() {
        return idGolfOrganization;
    }

    public void setIdGolfOrganization(Integer idGolfOrganization) {
        this.idGolfOrganization = idGolfOrganization;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getBorn() {
        return born;
    }

    public void setBorn(Date born) {
        this.born = born;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public boolean isSendNewsltter() {
        return sendNewsltter;
    }

    public void setSendNewsltter(boolean sendNewsltter) {
        this.sendNewsltter = sendNewsltter;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
