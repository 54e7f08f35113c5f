/*
 * Plain holder for a golfer's playing statistics: hcpRank, a list of HCPChartPoint values,
 * frequently played courses and the playedTurns, playedTourns9, minBtto and maxStbl numbers.
 */
package cz.seltevex.teetimebase.model;

import java.util.ArrayList;
import java.util.List;

public class GolferPlayingHistory {
  String              hcpRank;
  /**
   * Both lists start empty, so their getters return a usable list until a setter replaces it,
   * possibly with null.
   */
  List<HCPChartPoint> chartPoints = new ArrayList<HCPChartPoint>();
  /**
   * The Integer fields stay null until set, so unboxing them into int without a check throws
   * NullPointerException.
   */
  Integer             playedTurns;
  Integer             playedTourns9;
  Integer             minBtto;
  Integer             maxStbl;
  List<FrequentCourse> frequentCourses = new ArrayList<FrequentCourse>();

  public List<FrequentCourse> getFrequentCourses() {
    return frequentCourses;
  }

  public void setFrequentCourses(List<FrequentCourse> frequentCourses) {
    this.frequentCourses = frequentCourses;
  }

  public Integer getMaxStbl() {
    return maxStbl;
  }

  public void setMaxStbl(Integer maxStbl) {
    this.maxStbl = maxStbl;
  }

  public Integer getMinBtto() {
    return minBtto;
  }

  public void setMinBtto(Integer minBtto) {
    this.minBtto = minBtto;
  }

  public Integer getPlayedTurns() {
    return playedTurns;
  }

  public void setPlayedTurns(Integer playedTurns) {
    this.playedTurns = playedTurns;
  }

  public List<HCPChartPoint> getChartPoints() {
    return chartPoints;
  }

  public void setChartPoints(List<HCPChartPoint> chartPoints) {
    this.chartPoints = chartPoints;
  }

  public String getHcpRank() {
    return hcpRank;
  }

  public void setHcpRank(String hcpRank) {
    this.hcpRank = hcpRank;
  }

  public Integer getPlayedTourns9() {
    return playedTourns9;
  }

  public void setPlayedTourns9(Integer playedTourns9) {
    this.playedTourns9 = playedTourns9;
  }

}
