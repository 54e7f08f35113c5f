/*
 * Holds one set of course statistics: counts and sums, a date range, two flags and twelve
 * comparison values, each with a getter and setter and no logic of its own. Values are stored
 * exactly as set, and nothing here computes, validates or relates one field to another.
 */
package cz.seltevex.teetimebase.model;

import java.util.Date;

/**
 * The class declares no Serializable, unlike ClubCard, so instances cannot be passed through Java
 * serialization as they are.
 */
public class CourseManagerStats {
    /**
     * The only field whose name starts upper-case; its accessors are getNotArrivedCount and
     * setNotArrivedCount, so code reading fields by name sees NotArrivedCount while code using the
     * accessors sees notArrivedCount.
     */
    int NotArrivedCount;

    /**
     * The ns-prefixed values and resItemDelete are doubles; like every numeric field here they
     * default to 0 when unset, which cannot be told apart from a real zero.
     */
    double nsDisItemCancel;

    double nsDisItemDelete;

    double nsDisItemChangePrice;

    double nsResItemDelete;

    double resItemDelete;

    /**
     * The dis group mixes disSum and disCnt values, and the disCnt values are doubles too, so
     * showing one as an integer needs a cast or rounding.
     */
    double disSumGpSales;

    double disCntGpPaidGolfer;

    double disCntGpHomeGolfer;

    double disSumCoachSales;

    double disCntCoachLesson;

    double disSumBuggySales;

    double disCntBuggy;

    double disSumSales;

    /**
     * The actual... values are ints, unlike the disCnt values; changing a field's type also
     * changes its accessor signatures.
     */
    int actualCntGolferOnCourse;

    int actualCntGolferWithCoach;

    int actualCntGolferOnAcademy;

    int actualCntBuggyOnCourse;

    /**
     * dateFrom and dateTo default to null; nothing checks that dateFrom precedes dateTo.
     */
    Date dateFrom;

    Date dateTo;

    /**
     * allowStatistic and isComplete default to false, so a new object reads as not allowed and not
     * complete until they are set.
     */
    boolean allowStatistic;

    /**
     * The field is named isComplete, and its accessors are isComplete() and setComplete(boolean).
     */
    boolean isComplete;

    /**
     * The comparision fields form four triples (reception sum, fee sum, fee count, home golfers
     * count), each with Interval, LastInterval and BeforeLastInterval variants; adding a measure
     * means three fields and six accessors.
     */
    double comparisionReceptionSumInterval;

    double comparisionReceptionSumLastInterval;

    double comparisionReceptionSumBeforeLastInterval;

    double comparisionFeeSumInterval;

    double comparisionFeeSumLastInterval;

    double comparisionFeeSumBeforeLastInterval;

    double comparisionFeeCountInterval;

    double comparisionFeeCountLastInterval;

    double comparisionFeeCountBeforeLastInterval;

    double comparisionHomeGolfersCountInterval;

    double comparisionHomeGolfersCountLastInterval;

    double comparisionHomeGolfersCountBeforeLastInterval;

    public boolean isComplete() {
        return isComplete;
    }

    /**
     * The parameter shadows the field, so the this. prefix is needed; without it the parameter
     * would be assigned to itself and the field would stay unchanged.
     */
    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public int getActualCntBuggyOnCourse() {
        return actualCntBuggyOnCourse;
    }

    public void setActualCntBuggyOnCourse(int actualCntBuggyOnCourse) {
        this.actualCntBuggyOnCourse = actualCntBuggyOnCourse;
    }

    public int getActualCntGolferOnAcademy() {
        return actualCntGolferOnAcademy;
    }

    public void setActualCntGolferOnAcademy(int actualCntGolferOnAcademy) {
        this.actualCntGolferOnAcademy = actualCntGolferOnAcademy;
    }

    public int getActualCntGolferOnCourse() {
        return actualCntGolferOnCourse;
    }

    public void setActualCntGolferOnCourse(int actualCntGolferOnCourse) {
        this.actualCntGolferOnCourse = actualCntGolferOnCourse;
    }

    public int getActualCntGolferWithCoach() {
        return actualCntGolferWithCoach;
    }

    public void setActualCntGolferWithCoach(int actualCntGolferWithCoach) {
        this.actualCntGolferWithCoach = actualCntGolferWithCoach;
    }

    public boolean isAllowStatistic() {
        return allowStatistic;
    }

    public void setAllowStatistic(boolean allowStatistic) {
        this.allowStatistic = allowStatistic;
    }

    public double getDisCntBuggy() {
        return disCntBuggy;
    }

    public void setDisCntBuggy(double disCntBuggy) {
        this.disCntBuggy = disCntBuggy;
    }

    public double getDisCntCoachLesson() {
        return disCntCoachLesson;
    }

    public void setDisCntCoachLesson(double disCntCoachLesson) {
        this.disCntCoachLesson = disCntCoachLesson;
    }

    public double getDisCntGpHomeGolfer() {
        return disCntGpHomeGolfer;
    }

    public void setDisCntGpHomeGolfer(double disCntGpHomeGolfer) {
        this.disCntGpHomeGolfer = disCntGpHomeGolfer;
    }

    public double getDisCntGpPaidGolfer() {
        return disCntGpPaidGolfer;
    }

    public void setDisCntGpPaidGolfer(double disCntGpPaidGolfer) {
        this.disCntGpPaidGolfer = disCntGpPaidGolfer;
    }

    public double getDisSumBuggySales() {
        return disSumBuggySales;
    }

    public void setDisSumBuggySales(double disSumBuggySales) {
        this.disSumBuggySales = disSumBuggySales;
    }

    public double getDisSumCoachSales() {
        return disSumCoachSales;
    }

    public void setDisSumCoachSales(double disSumCoachSales) {
        this.disSumCoachSales = disSumCoachSales;
    }

    public double getDisSumGpSales() {
        return disSumGpSales;
    }

    public void setDisSumGpSales(double disSumGpSales) {
        this.disSumGpSales = disSumGpSales;
    }

    public double getDisSumSales() {
        return disSumSales;
    }

    public void setDisSumSales(double disSumSales) {
        this.disSumSales = disSumSales;
    }

    public double getNsDisItemCancel() {
        return nsDisItemCancel;
    }

    public void setNsDisItemCancel(double nsDisItemCancel) {
        this.nsDisItemCancel = nsDisItemCancel;
    }

    public double getNsDisItemDelete() {
        return nsDisItemDelete;
    }

    public void setNsDisItemDelete(double nsDisItemDelete) {
        this.nsDisItemDelete = nsDisItemDelete;
    }

    public double getNsDisItemChangePrice() {
        return nsDisItemChangePrice;
    }

    public void setNsDisItemChangePrice(double nsDisItemChangePrice) {
        this.nsDisItemChangePrice = nsDisItemChangePrice;
    }

    public double getNsResItemDelete() {
        return nsResItemDelete;
    }

    public void setNsResItemDelete(double nsResItemDelete) {
        this.nsResItemDelete = nsResItemDelete;
    }

    public double getResItemDelete() {
        return resItemDelete;
    }

    public void setResItemDelete(double resItemDelete) {
        this.resItemDelete = resItemDelete;
    }

    /**
     * Returns the stored Date object itself, so changing it through the returned reference changes
     * this object too.
     */
    public Date getDateFrom() {
        return dateFrom;
    }

    /**
     * Keeps the caller's Date reference as given, so later changes the caller makes to it show up
     * here.
     */
    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Each comparision getter returns its stored double unchanged; no difference between intervals
     * is computed here, so an Interval of 120 against a LastInterval of 100 is left to the caller
     * to turn into +20.
     */
    public double getComparisionFeeCountBeforeLastInterval() {
        return comparisionFeeCountBeforeLastInterval;
    }

    /**
     * The three setters of a triple are independent, so nothing keeps a measure's three values
     * consistent with each other or with dateFrom and dateTo.
     */
    public void setComparisionFeeCountBeforeLastInterval(
            double comparisionFeeCountBeforeLastInterval) {
        this.comparisionFeeCountBeforeLastInterval = comparisionFeeCountBeforeLastInterval;
    }

    public double getComparisionFeeCountInterval() {
        return comparisionFeeCountInterval;
    }

    public void setComparisionFeeCountInterval(double comparisionFeeCountInterval) {
        this.comparisionFeeCountInterval = comparisionFeeCountInterval;
    }

    public double getComparisionFeeCountLastInterval() {
        return comparisionFeeCountLastInterval;
    }

    public void setComparisionFeeCountLastInterval(
            double comparisionFeeCountLastInterval) {
        this.comparisionFeeCountLastInterval = comparisionFeeCountLastInterval;
    }

    public double getComparisionFeeSumBeforeLastInterval() {
        return comparisionFeeSumBeforeLastInterval;
    }

    public void setComparisionFeeSumBeforeLastInterval(
            double comparisionFeeSumBeforeLastInterval) {
        this.comparisionFeeSumBeforeLastInterval = comparisionFeeSumBeforeLastInterval;
    }

    public double getComparisionFeeSumInterval() {
        return comparisionFeeSumInterval;
    }

    public void setComparisionFeeSumInterval(double comparisionFeeSumInterval) {
        this.comparisionFeeSumInterval = comparisionFeeSumInterval;
    }

    public double getComparisionFeeSumLastInterval() {
        return comparisionFeeSumLastInterval;
    }

    public void setComparisionFeeSumLastInterval(
            double comparisionFeeSumLastInterval) {
        this.comparisionFeeSumLastInterval = comparisionFeeSumLastInterval;
    }

    public double getComparisionHomeGolfersCountBeforeLastInterval() {
        return comparisionHomeGolfersCountBeforeLastInterval;
    }

    public void setComparisionHomeGolfersCountBeforeLastInterval(
            double comparisionHomeGolfersCountBeforeLastInterval) {
        this.comparisionHomeGolfersCountBeforeLastInterval = comparisionHomeGolfersCountBeforeLastInterval;
    }

    public double getComparisionHomeGolfersCountInterval() {
        return comparisionHomeGolfersCountInterval;
    }

    public void setComparisionHomeGolfersCountInterval(
            double comparisionHomeGolfersCountInterval) {
        this.comparisionHomeGolfersCountInterval = comparisionHomeGolfersCountInterval;
    }

    public double getComparisionHomeGolfersCountLastInterval() {
        return comparisionHomeGolfersCountLastInterval;
    }

    public void setComparisionHomeGolfersCountLastInterval(
            double comparisionHomeGolfersCountLastInterval) {
        this.comparisionHomeGolfersCountLastInterval = comparisionHomeGolfersCountLastInterval;
    }

    public double getComparisionReceptionSumBeforeLastInterval() {
        return comparisionReceptionSumBeforeLastInterval;
    }

    public void setComparisionReceptionSumBeforeLastInterval(
            double comparisionReceptionSumBeforeLastInterval) {
        this.comparisionReceptionSumBeforeLastInterval = comparisionReceptionSumBeforeLastInterval;
    }

    public double getComparisionReceptionSumInterval() {
        return comparisionReceptionSumInterval;
    }

    public void setComparisionReceptionSumInterval(
            double comparisionReceptionSumInterval) {
        this.comparisionReceptionSumInterval = comparisionReceptionSumInterval;
    }

    public double getComparisionReceptionSumLastInterval() {
        return comparisionReceptionSumLastInterval;
    }

    public void setComparisionReceptionSumLastInterval(
            double comparisionReceptionSumLastInterval) {
        this.comparisionReceptionSumLastInterval = comparisionReceptionSumLastInterval;
    }

    public int getNotArrivedCount() {
        return NotArrivedCount;
    }

    /**
     * The parameter differs from the field only in case, so no this. prefix is needed; renaming
     * either to match the other would make the prefix required.
     */
    public void setNotArrivedCount(int notArrivedCount) {
        NotArrivedCount = notArrivedCount;
    }

}
