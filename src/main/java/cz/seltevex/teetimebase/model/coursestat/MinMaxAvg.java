/*
 * Serializable triple of minimum, maximum and average; each setter stores its value as given, so
 * nothing keeps min at or below avg, or avg at or below max.
 */
package cz.seltevex.teetimebase.model.coursestat;

import java.io.Serializable;

public class MinMaxAvg implements Serializable {

    double min;
    double max;
    double avg;

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getAvg() {
        return avg;
    }

    public void setAvg(double avg) {
        this.avg = avg;
    }
}
