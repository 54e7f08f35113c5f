/*
 * One point of an HCP chart: a date value plus the HCP as a number and as a string. compareTo
 * orders points by date, so a list of them can be sorted with Collections.sort.
 */
package cz.seltevex.teetimebase.model;

public class HCPChartPoint implements Comparable<HCPChartPoint> {
  Long  date;
  double HcpNumericValue;
  String HcpStringValue;

  public Long getDate() {
    return date;
  }

  public void setDate(Long date) {
    this.date = date;
  }

  public double getHcpNumericValue() {
    return HcpNumericValue;
  }

  public void setHcpNumericValue(double hcpNumericValue) {
    this.HcpNumericValue = hcpNumericValue;
  }

  public String getHcpStringValue() {
    return HcpStringValue;
  }

  public void setHcpStringValue(String hcpStringValue) {
    this.HcpStringValue = hcpStringValue;
  }

  @Override
  public int compareTo(HCPChartPoint point) {
    return this.getDate().compareTo(point.getDate());
  }
}
