package unnamed;

import java.util.GregorianCalendar;

/** A Gregorian date (set(year, month0, day)) shown in the Persian (Jalali) calendar. */
public class PersianDate extends GregorianCalendar {
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final int[] DAYS_BEFORE = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /** For example 2024-05-01 gives "12 اردیبهشت 1403". */
    public String format() {
        int[] date = toJalali();
        return date[2] + " " + MONTHS[date[1] - 1] + " " + date[0];
    }

    /** The Persian year, month (1 to 12) and day of this date. */
    public int[] toJalali() {
        int gy = get(YEAR), gm = get(MONTH) + 1, gd = get(DAY_OF_MONTH);
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + DAYS_BEFORE[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return new int[] {(int) jy, (int) jm, (int) jd};
    }
}
