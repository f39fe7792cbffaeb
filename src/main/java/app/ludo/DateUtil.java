/*
 * Builds and compares "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd" strings in the default locale and
 * time zone. It gives the current time, a time offset by minutes, and two checks on whether now
 * lies outside a start/end range. A fresh SimpleDateFormat is made on each call, so no formatter
 * is shared between threads.
 */
package app.ludo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Formats the current moment to whole seconds.
     */
    public static String currentTimestamp() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return fmt.format(Calendar.getInstance().getTime());
    }

    /**
     * Adds the offset on a Calendar, so a negative value goes back in time and 90 carries into the
     * hour.
     */
    public static String timestampPlusMinutes(int minutes) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);
        return fmt.format(cal.getTime());
    }

    // True when a bound is empty, or now is before the start or at/after the end.
    public static boolean isOutsideDateTimeRange(String startDate, String endDate) {
        if (startDate.equals("") || startDate.isEmpty()) {
            return true;
        }
        if (endDate.equals("") || endDate.isEmpty()) {
            return true;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Formatting now and parsing it back drops the milliseconds, so the check against the end
        // works in whole seconds.
        String date = sdf.format(Calendar.getInstance().getTime());
        try {
            Date currentDate = sdf.parse(date);
            Date end = sdf.parse(endDate);
            Date start = sdf.parse(startDate);
            if (currentDate.compareTo(start) < 0) {
                return true;
            }
            if (currentDate.compareTo(end) > 0) {
                return true;
            }
            if (currentDate.compareTo(end) == 0) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Today is cut to midnight by the format/parse step, so a range that ends today already counts
     * as outside, while one that starts today counts as inside.
     */
    public static boolean isOutsideDateRange(String startDate, String endDate) {
        if (startDate.equals("") || startDate.isEmpty()) {
            return true;
        }
        if (endDate.equals("") || endDate.isEmpty()) {
            return true;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = sdf.format(Calendar.getInstance().getTime());
        try {
            Date currentDate = sdf.parse(date);
            Date end = sdf.parse(endDate);
            Date start = sdf.parse(startDate);
            if (currentDate.compareTo(start) < 0) {
                return true;
            }
            if (currentDate.compareTo(end) > 0) {
                return true;
            }
            if (currentDate.compareTo(end) == 0) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
