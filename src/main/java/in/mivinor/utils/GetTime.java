/*
 * Formats times for display. getTime compares a millisecond time with today and yesterday through
 * sameDay, then falls back to a date with or without the year. formatTime reformats server
 * timestamps and returns the input unchanged when parsing fails.
 */
package in.mivinor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GetTime {

    /**
     * A time for chat lists: "4:05 PM" today, "Yesterday", "12 Mar" earlier this year, and
     * "12 Mar, '19" before that.
     */
    public static String getTime(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        if (sameDay(then, now)) {
            return new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(then.getTime());
        }
        // Moving now back one day also handles year ends. On 1 January, yesterday is 31 December
        // of the year before, and sameDay compares both the year and the day of year.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, now)) {
            return "Yesterday";
        }
        // In SimpleDateFormat a doubled quote prints one apostrophe. Any other year, including a
        // later one, gets the two-digit year.
        String pattern = then.get(Calendar.YEAR) == thisYear ? "d MMM" : "d MMM, ''yy";
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(then.getTime());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** A server time ("2020-01-31T10:15:00+0000") as "31 Jan 2020"; anything else comes back as is. */
    public static String formatTime(String serverTime) {
        if (serverTime == null) return null;
        try {
            // Expects an offset such as +0000 after the seconds. Any other shape throws and lands
            // in the catch.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).parse(serverTime);
            return new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(date);
        } catch (Exception e) {
            return serverTime;
        }
    }
}
