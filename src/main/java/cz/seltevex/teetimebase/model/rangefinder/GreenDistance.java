/*
 * Three integer distances to the start, centre and end of a green, in whole metres only, with no
 * check that they increase.
 */
package cz.seltevex.teetimebase.model.rangefinder;

/**
 * Distances in metres.
 */
public class GreenDistance {

    int start;
    int center;
    int end;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getCenter() {
        return center;
    }

    public void setCenter(int center) {
        this.center = center;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
