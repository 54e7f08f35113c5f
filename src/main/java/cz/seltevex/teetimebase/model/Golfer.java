/*
 * Serializable data holder for a golfer's age, sex and handicap value; getHcp and setHcp read and
 * write the field named hct.
 */
package cz.seltevex.teetimebase.model;

import cz.seltevex.teetimebase.Sex;

import java.io.Serializable;

public class Golfer implements Serializable {
  private static final long serialVersionUID = 1L;
  private String            age;
  private String            hct;
  private Sex            sex;

  public String getAge() {
    return age;
  }

  public void setAge(String age) {
    this.age = age;
  }

  public String getHcp() {
    return hct;
  }

  public void setHcp(String hct) {
    this.hct = hct;
  }

  public Sex getSex() {
    return sex;
  }

  public void setSex(Sex sex) {
    this.sex = sex;
  }

}
