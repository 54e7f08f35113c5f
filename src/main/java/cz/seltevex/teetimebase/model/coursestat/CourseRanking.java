/*
 * Serializable ranking row for one course and strip round, holding an average Stableford score, a
 * count, and the ids and names of the course and round. The count and both ids have setters but no
 * getters, so through methods only the average and the two names can be read.
 */
package cz.seltevex.teetimebase.model.coursestat;

import java.io.Serializable;

public class CourseRanking implements Serializable {

    /**
     * The fields are package-private, so other classes in this package can read them directly.
     */
    double averageStableFords;
    int count;
    int courseId;
    String courseName;
    int stripRoundId;
    String stripRoundName;

    public double getAverageStableFords() {
        return averageStableFords;
    }

    public void setAverageStableFords(double averageStableFords) {
        this.averageStableFords = averageStableFords;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setStripRoundId(int stripRoundId) {
        this.stripRoundId = stripRoundId;
    }

    public String getStripRoundName() {
        return stripRoundName;
    }

    public void setStripRoundName(String stripRoundName) {
        this.stripRoundName = stripRoundName;
    }
}
