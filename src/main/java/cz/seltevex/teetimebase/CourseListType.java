/*
 * Four kinds of course list: DEFAULT, NEARBY, FAVORITE and CO.
 */
package cz.seltevex.teetimebase;

public enum CourseListType {
    DEFAULT,
    NEARBY,
    FAVORITE,
    CO
}
