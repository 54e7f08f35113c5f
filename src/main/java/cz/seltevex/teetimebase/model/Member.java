/*
 * Profile of a golfer with an id, name, surname, contact fields, handicap and sex; several of
 * these have setters only.
 */
package cz.seltevex.teetimebase.model;

import cz.seltevex.teetimebase.Sex;

public class Member {
    private String idGolfer;
    private String name;
    private String surname;
    private String mail;
    private String cellPhone;
    /**
     * Handicap is kept as a string and stored without parsing.
     */
    private String hcp;
    private Sex sex;

    public void setIdGolfer(String idGolfer) {
        this.idGolfer = idGolfer;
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

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public void setHcp(String hcp) {
        this.hcp = hcp;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(String sex) {
        // Converts the raw text through Sex.getSex, so the stored value is whatever that lookup
        // returns for the given string.
        this.sex = Sex.getSex(sex);
    }
}
