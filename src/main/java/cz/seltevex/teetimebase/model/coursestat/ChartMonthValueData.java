/*
 * Serializable pair of a month and a value for one point of a chart series.
 */
package cz.seltevex.teetimebase.model.coursestat;

import java.io.Serializable;

/**
 * Ordered by month, earliest first.
 */
public class ChartMonthValueData implements Serializable, Comparable<ChartMonthValueData> {

    int month;
    double value;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public int compareTo(ChartMonthValueData data) {
        // The difference gives the sign directly: month 3 against month 7 yields -4, so 3 comes
        // first. Small month numbers such as 1 to 12 cannot overflow.
        return month - data.month;
    }
}
