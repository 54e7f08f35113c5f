/*
 * Groups eight ranking lists, four of CourseRanking and four of HoleRanking, split into least and
 * most difficult and into HighRank and LowRank. Each list starts empty, and setters swap in whole
 * lists, possibly null. isEmpty reports whether every list is null or has no entries. Unlike
 * RoundStat, the class does not implement Serializable.
 */
package cz.seltevex.teetimebase.model.coursestat;

import java.util.ArrayList;
import java.util.List;

public class SummaryRanking {
    /**
     * Because HoleRanking extends CourseRanking, these course lists also accept HoleRanking
     * objects.
     */
    List<CourseRanking> leastDifficultCoursesHighRank = new ArrayList<CourseRanking>();
    List<CourseRanking> leastDifficultCoursesLowRank = new ArrayList<CourseRanking>();

    List<CourseRanking> mostDifficultCoursesHighRank = new ArrayList<CourseRanking>();
    List<CourseRanking> mostDifficultCoursesLowRank = new ArrayList<CourseRanking>();


    /**
     * Hole lists are typed to the subclass, so plain CourseRanking objects cannot be added to
     * them.
     */
    List<HoleRanking> leastDifficultHolesHighRank = new ArrayList<HoleRanking>();
    List<HoleRanking> mostDifficultHolesHighRank = new ArrayList<HoleRanking>();

    List<HoleRanking> leastDifficultHolesLowRank = new ArrayList<HoleRanking>();
    List<HoleRanking> mostDifficultHolesLowRank = new ArrayList<HoleRanking>();

    /**
     * Getters hand out the stored list itself, so callers that fill it in place change what
     * isEmpty sees.
     */
    public List<CourseRanking> getLeastDifficultCoursesHighRank() {
        return leastDifficultCoursesHighRank;
    }

    /**
     * Setters accept null, which isEmpty counts the same as an empty list.
     */
    public void setLeastDifficultCoursesHighRank(List<CourseRanking> leastDifficultCoursesHighRank) {
        this.leastDifficultCoursesHighRank = leastDifficultCoursesHighRank;
    }

    public List<CourseRanking> getLeastDifficultCoursesLowRank() {
        return leastDifficultCoursesLowRank;
    }

    public void setLeastDifficultCoursesLowRank(List<CourseRanking> leastDifficultCoursesLowRank) {
        this.leastDifficultCoursesLowRank = leastDifficultCoursesLowRank;
    }

    public List<CourseRanking> getMostDifficultCoursesHighRank() {
        return mostDifficultCoursesHighRank;
    }

    public void setMostDifficultCoursesHighRank(List<CourseRanking> mostDifficultCoursesHighRank) {
        this.mostDifficultCoursesHighRank = mostDifficultCoursesHighRank;
    }

    public List<CourseRanking> getMostDifficultCoursesLowRank() {
        return mostDifficultCoursesLowRank;
    }

    public void setMostDifficultCoursesLowRank(List<CourseRanking> mostDifficultCoursesLowRank) {
        this.mostDifficultCoursesLowRank = mostDifficultCoursesLowRank;
    }

    public List<HoleRanking> getLeastDifficultHolesHighRank() {
        return leastDifficultHolesHighRank;
    }

    public void setLeastDifficultHolesHighRank(List<HoleRanking> leastDifficultHolesHighRank) {
        this.leastDifficultHolesHighRank = leastDifficultHolesHighRank;
    }

    public List<HoleRanking> getLeastDifficultHolesLowRank() {
        return leastDifficultHolesLowRank;
    }

    public void setLeastDifficultHolesLowRank(List<HoleRanking> leastDifficultHolesLowRank) {
        this.leastDifficultHolesLowRank = leastDifficultHolesLowRank;
    }

    public List<HoleRanking> getMostDifficultHolesHighRank() {
        return mostDifficultHolesHighRank;
    }

    public void setMostDifficultHolesHighRank(List<HoleRanking> mostDifficultHolesHighRank) {
        this.mostDifficultHolesHighRank = mostDifficultHolesHighRank;
    }

    public List<HoleRanking> getMostDifficultHolesLowRank() {
        return mostDifficultHolesLowRank;
    }

    public void setMostDifficultHolesLowRank(List<HoleRanking> mostDifficultHolesLowRank) {
        this.mostDifficultHolesLowRank = mostDifficultHolesLowRank;
    }

    /**
     * True only when all eight lists are null or empty. A single entry in any list, for example
     * one HoleRanking in mostDifficultHolesLowRank, makes the matching term false, and the method
     * returns false.
     */
    public boolean isEmpty() {
        // Each null test runs before size(), so a list set to null yields true for its term
        // instead of a NullPointerException. The && chain stops at the first non-empty list.
        if ((getLeastDifficultCoursesHighRank() == null || getLeastDifficultCoursesHighRank().size() == 0)
                && (getLeastDifficultCoursesLowRank() == null || getLeastDifficultCoursesLowRank().size() == 0)
                && (getLeastDifficultHolesLowRank() == null || getLeastDifficultHolesLowRank().size() == 0)
                && (getLeastDifficultHolesHighRank() == null || getLeastDifficultHolesHighRank().size() == 0)
                &&(getMostDifficultCoursesHighRank() == null || getMostDifficultCoursesHighRank().size() == 0)
                && (getMostDifficultCoursesLowRank() == null || getMostDifficultCoursesLowRank().size() == 0)
                &&(getMostDifficultHolesLowRank() == null || getMostDifficultHolesLowRank().size() == 0)
                && (getMostDifficultHolesHighRank() == null || getMostDifficultHolesHighRank().size() == 0)
                ){

            return true;
        }

        // Reached when at least one list holds an entry.
        return false;
    }
}
