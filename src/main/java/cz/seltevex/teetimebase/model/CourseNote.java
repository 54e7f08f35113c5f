/*
 * Holds a note's identifier and its text, with setters and no getters.
 */
package cz.seltevex.teetimebase.model;

public class CourseNote {
    private String id;
    private String note;

    public void setId(String id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
