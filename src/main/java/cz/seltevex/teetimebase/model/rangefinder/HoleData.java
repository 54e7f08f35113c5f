/*
 * Stores one hole's name, number and partition id, plus a map from location type (tee colors and
 * three green points) to recorded positions. Completeness is measured against the tee types held
 * by CourseHolesDataManager's shared instance, not against every enum value. setCoordsForPosition
 * builds a position, and submitPosition or setSomeLocationPosition stores it. distanceToGreen
 * turns the three green points into rounded distances from a given point.
 */
package cz.seltevex.teetimebase.model.rangefinder;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.UserManager;

import java.util.HashMap;

public class HoleData {
    public enum HoleLocationType {
        BLACK,
        WHITE,
        BLUE,
        YELLOW,
        RED,
        GREEN_START,
        GREEN_CENTER,
        GREEN_END
    }

    public boolean isComplete() {
        for (HoleLocationType type : CourseHolesDataManager.getInstance().getTeeTypes()) {
            // A type counts as missing if it has no entry or its PositionInfo is not filled. With
            // no tee types configured, every hole is complete.
            if (!locations.containsKey(type) || !locations.get(type).isFilled()) {
                return false;
            }
        }
        return true;
    }

    public int getMissingValues() {
        int toRet = 0;
        // Applies the same test as isComplete but counts the misses: with tee types BLACK and RED
        // where only BLACK is filled, this returns 1.
        for (HoleLocationType type : CourseHolesDataManager.getInstance().getTeeTypes()) {
            if (!locations.containsKey(type) || !locations.get(type).isFilled()) {
                toRet++;
            }
        }
        return toRet;
    }

    public void setName(String _name) {
        name = _name;
    }

    public String getName() {
        return name;
    }

    public String getNameFormatted(Context _context) {
        if (TextUtils.isEmpty(name)) {
            // A null or empty name falls back to the localized hole-number label followed by the
            // number, so hole 7 shows as that label then 7.
            return String.format("%s %s", _context.getString(R.string.holeNr), String.valueOf(getHoleNumber()));
        } else
            return name;
    }

    public int getIdCoursePartition() {
        return coursePartitionId;
    }

    public void setIdCoursePartition(int coursePartitionId) {
        this.coursePartitionId = coursePartitionId;
    }

    public int getHoleNumber() {
        return holeNumber;
    }

    public void setHoleNumber(int holeNumber) {
        this.holeNumber = holeNumber;
    }

    public PositionInfo getGreenStart() {
        return getPosition(HoleLocationType.GREEN_START);
    }

    public PositionInfo setCoordsForPosition(LatLng _coords, HoleLocationType pos, Context _context) {
        PositionInfo info = new PositionInfo();

        info.setCoords(_coords);
        // Stamps the position with the current user's id from UserManager.
        UserManager userManager = new UserManager(_context);
        info.setUserId(userManager.getUserId());

        // Only builds the info, and nothing is stored until it is passed to submitPosition.
        return info;
    }

    public void submitPosition(PositionInfo _info, HoleLocationType pos) {
        locations.put(pos, _info);
    }

    public PositionInfo getGreenCenter() {
        return getPosition(HoleLocationType.GREEN_CENTER);
    }

    public PositionInfo getGreenEnd() {
        return getPosition(HoleLocationType.GREEN_END);
    }

    public PositionInfo getPosition(HoleLocationType _loc) {
        if (locations.containsKey(_loc))
            return locations.get(_loc);
        else
            return null;
    }

    public void setSomeLocationPosition(HoleLocationType _loc, PositionInfo _toPut) {
        locations.put(_loc, _toPut);
    }

    public GreenDistance distanceToGreen(LatLng current) {
        // Each one-element array receives a distance in meters from Location.distanceBetween, and
        // an array that is never written keeps 0.
        float[] startDist = new float[1];
        float[] centerDist = new float[1];
        float[] endDist = new float[1];

        try {
            // With a null point or an unset green point, the affected distances come out as 0
            // rather than null.
            if (current != null) {
                if (getGreenStart() != null) {
                    Location.distanceBetween(current.latitude, current.longitude,
                            getGreenStart().coords.latitude, getGreenStart().coords.longitude, startDist);
                }
                if (getGreenCenter() != null) {
                    Location.distanceBetween(current.latitude, current.longitude,
                            getGreenCenter().coords.latitude, getGreenCenter().coords.longitude, centerDist);
                }
                if (getGreenEnd() != null) {
                    Location.distanceBetween(current.latitude, current.longitude,
                            getGreenEnd().coords.latitude, getGreenEnd().coords.longitude, endDist);
                }
            }
        } catch (Exception e) {
            // Any exception from the lookups or distance calls yields null instead of a partial
            // result.
            return null;
        }
        GreenDistance toRet = new GreenDistance();
        // Rounds float meters to the nearest int, so 132.6 becomes 133.
        toRet.setStart(Math.round(startDist[0]));
        toRet.setCenter(Math.round(centerDist[0]));
        toRet.setEnd(Math.round(endDist[0]));
        return toRet;
    }

    private String name;
    private int holeNumber;
    private int coursePartitionId;
    /**
     * Types absent from this map read as null through getPosition.
     */
    HashMap<HoleLocationType, PositionInfo> locations = new HashMap<>();

}
