/*
 * Stores one day's number and two shifts as strings; the getters use shift names while the setters
 * use the field names, so startAm pairs with getFirstShiftStart and startPm with
 * getSecondShiftStart.
 */
package unnamed;

import java.io.Serializable;

/** One day of a restaurant's work plan: day 1 (Saturday) .. 7 (Friday) and two "HH:mm" shifts. */
public class WorkingHour implements Serializable {
    /**
     * Unset times read back as empty strings, not null, unless a setter is given null.
     */
    private String startAm = "", endAm = "", startPm = "", endPm = "";
    private int day;

    public String getFirstShiftStart() { return startAm; }
    public void setStartAm(String startAm) { this.startAm = startAm; }
    public String getFirstShiftEnd() { return endAm; }
    public void setEndAm(String endAm) { this.endAm = endAm; }
    public String getSecondShiftStart() { return startPm; }
    public void setStartPm(String startPm) { this.startPm = startPm; }
    public String getSecondShiftEnd() { return endPm; }
    public void setEndPm(String endPm) { this.endPm = endPm; }
    public int getDayOfWeek() { return day; }
    public void setDay(int day) { this.day = day; }
}
