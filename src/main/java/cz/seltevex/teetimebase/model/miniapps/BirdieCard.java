/*
 * Card with a name, an image URL and a list of points held as Android Point objects.
 */
package cz.seltevex.teetimebase.model.miniapps;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class BirdieCard {

    String name;
    String url;
    /**
     * Has no setter; points are added through the live list returned by getPoints.
     */
    List<Point> points = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Point> getPoints() {
        return points;
    }

    /**
     * The card spinner shows the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
