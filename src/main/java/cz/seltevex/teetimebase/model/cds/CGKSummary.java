/*
 * Serializable holder pairing a course id with a count and a category string. The fields are
 * package-private and stay 0, 0 and null until their setters are called.
 */
package cz.seltevex.teetimebase.model.cds;

import java.io.Serializable;

public class CGKSummary implements Serializable{


    int courseId;
    int cgkCount;
    String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCgkCount() {
        return cgkCount;
    }

    public void setCgkCount(int cgkCount) {
        this.cgkCount = cgkCount;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }
}
