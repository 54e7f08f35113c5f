/*
 * Resource extended with the course it belongs to, a list of flights and a per-course count; the
 * count can be set but cannot be read here.
 */
package cz.seltevex.teetimebase.model;

import java.util.List;

public class ResourceHotDeals extends Resource {
    private static final long serialVersionUID = 1L;
    private CourseSimple courseSimple;
    /**
     * Stays null until setFlights is called.
     */
    private List<Flight> flights;
    private int countForOneCourse;

    public CourseSimple getCourseSimple() {
        return courseSimple;
    }

    public void setCourseSimple(CourseSimple courseSimple) {
        this.courseSimple = courseSimple;
    }

    public List<Flight> getFlights() {
        return flights;
    }

    public void setFlights(List<Flight> flights) {
        this.flights = flights;
    }

    public void setCountForOneCourse(int countForOneCourse) {
        this.countForOneCourse = countForOneCourse;
    }
}
