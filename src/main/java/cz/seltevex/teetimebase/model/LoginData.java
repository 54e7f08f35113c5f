/*
 * Groups the lists received at login: play mates, regions, courses and manager courses. Each list
 * starts empty, so the getters return a usable list until a setter replaces it, and the setters
 * keep the passed list itself rather than a copy.
 */
package cz.seltevex.teetimebase.model;

import java.util.ArrayList;
import java.util.List;

public class LoginData {
  List<PlayMate> playMates = new ArrayList<PlayMate>();
  List<Region> regions = new ArrayList<Region>();
  List<CourseSimple> courses = new ArrayList<CourseSimple>();
  List<CourseSimple> managerCourses = new ArrayList<CourseSimple>();
  
  
  public List<PlayMate> getPlayMates() {
    return playMates;
  }
  public void setPlayMates(List<PlayMate> playMates) {
    this.playMates = playMates;
  }
  public List<Region> getRegions() {
    return regions;
  }
  public void setRegions(List<Region> regions) {
    this.regions = regions;
  }
  public List<CourseSimple> getCourses() {
    return courses;
  }
  public void setCourses(List<CourseSimple> courses) {
    this.courses = courses;
  }
  public List<CourseSimple> getManagerCourses() {
    return managerCourses;
  }
  public void setManagerCourses(List<CourseSimple> managerCourses) {
    this.managerCourses = managerCourses;
  }
  
}
