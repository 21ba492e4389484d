package unnamed;

import java.util.Locale;

/** Today's date in the Persian (Jalali) calendar, as the receipt shows it: "1403/09/26". */
public class DateFormatter {

    public String getCurrentDate() {
        int[] date = new PersianDate().toJalali();
        return String.format(Locale.US, "%d/%02d/%02d", date[0], date[1], date[2]);
    }
}
