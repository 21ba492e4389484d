/*
 * Five counters filled through the setters and read through the getters; a new instance has every
 * count at 0, which the review tab relies on when a restaurant has no stats.
 */
package unnamed;

import java.io.Serializable;

/** How many ratings of each star count (1..5) a restaurant has ("rated"). */
public class RatingStats implements Serializable {
    private int rate1, rate2, rate3, rate4, rate5;

    /**
     * Getters are named by word and setters by digit, but each pair reaches the same field, e.g.
     * setRate3(7) makes getThree() return 7.
     */
    public int getOne() { return rate1; }
    public void setRate1(int rate1) { this.rate1 = rate1; }
    public int getTwo() { return rate2; }
    public void setRate2(int rate2) { this.rate2 = rate2; }
    public int getThree() { return rate3; }
    public void setRate3(int rate3) { this.rate3 = rate3; }
    public int getFour() { return rate4; }
    public void setRate4(int rate4) { this.rate4 = rate4; }
    public int getFive() { return rate5; }
    public void setRate5(int rate5) { this.rate5 = rate5; }
}
