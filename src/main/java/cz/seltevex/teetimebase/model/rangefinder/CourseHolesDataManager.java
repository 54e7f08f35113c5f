/*
 * Keeps one shared set of rangefinder data: the hole list, the currently selected hole, the tee
 * types to be filled and the course partition. HoleData reads the tee types from the shared
 * instance to judge completeness, so setTeeTypes should run before those checks. Replacing the
 * hole list also clears the current hole.
 */
package cz.seltevex.teetimebase.model.rangefinder;

import cz.seltevex.teetimebase.model.CoursePartition;

import java.util.ArrayList;
import java.util.List;

public class CourseHolesDataManager {
    public static CourseHolesDataManager getInstance() {
        if (instance == null) {
            instance = new CourseHolesDataManager();
        }
        return instance;
    }

    public void updateHoleData(HoleData data) {
        // The index is the hole number minus one, so hole 1 goes to slot 0. The list must already
        // hold that slot, because set does not grow it.
        holes.set(data.getHoleNumber() - 1, data);
    }

    public HoleData getHoleData(int position) {
        return holes.get(position);
    }

    public List<HoleData> getAllHoles() {
        return holes;
    }

    public HoleData getCurrent() {
        return current;
    }

    public void setCurrent(HoleData current) {
        this.current = current;
    }

    public void setAllHoles(List<HoleData> holesData) {
        holes = holesData;
        // Clears any current hole left over from the previous list.
        setCurrent(null);
    }

    private static CourseHolesDataManager instance;
    private List<HoleData> holes;
    private HoleData current;
    private List<HoleData.HoleLocationType> tees;
    private CoursePartition partition;

    public CourseHolesDataManager() {
        holes = new ArrayList<>();
        tees = new ArrayList<>();
    }

    public void setTeeTypes(List<HoleData.HoleLocationType> _tees) {
        // Copies the given types into a new list, so later changes to the caller's list do not
        // reach this one.
        tees = new ArrayList<HoleData.HoleLocationType>() {
            {addAll(_tees);}
        };
    }

    public List<HoleData.HoleLocationType> getTeeTypes() {
        return tees;
    }

    public void setPartition(CoursePartition _course) {
        partition = _course;
    }

    public CoursePartition getPartition() {
        return partition;
    }

}
