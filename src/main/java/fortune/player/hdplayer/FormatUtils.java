/*
 * Turns raw values into display strings: a timestamp into a day-month-year time, a byte count into
 * a one-decimal size with a unit prefix, and a millisecond length into a clock-style duration.
 */
package fortune.player.hdplayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FormatUtils {

    private static String padTwoDigits(int i) {

        // Adds a leading zero only below 10. Values from 10 up print in full, so 7 gives "07" and
        // 123 gives "123".
        return i < 10 ? "0" + i : (i + "");
    }

    public static String formatDate(long time) {

        // HH is a 24-hour clock, so afternoon times are told from morning ones.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyy HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return sdf.format(calendar.getTime());
    }

    /**
     * The exponent is the floor of log base unit of size, which picks the prefix. For example,
     * 1536 in base 1024 gives exp 1, so "K" and 1536/1024, which is "1.5 KB". In base 1000 the
     * prefix is a lowercase "k". Any size below the unit, negatives included, prints as plain
     * bytes.
     */
    public static String formatFileSize(long size, boolean base1000) {

        int unit = base1000 ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (base1000 ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(unit, (int) (Math.log(size) /
                Math.log(unit))), pre);
    }

    // Formats a length given in milliseconds as mm:ss or hh:mm:ss
    public static String formatDuration(String length) {

        if (length == null) {
            return "";
        }
        // Integer division happens before the conversion to double, so milliseconds are cut to
        // whole seconds. For example, "125999" becomes 125. The text must parse as a long, or
        // parseLong throws.
        double total = Long.parseLong(length.trim()) / 1000;
        total = Math.floor(total);
        long secondsComp = (long) (total % 60);
        long minutesComp = (long) (Math.floor(total / 60) % 60);
        long hoursComp = (long) (Math.floor(total / 60) / 60);

        // Example: "3725000" gives 3725 seconds, which is above 3599, so it prints as "01:02:05".
        // "125000" gives 125, which prints as "02:05".
        if (total <= 59) {
            return "00:" + padTwoDigits((int) secondsComp);
        }
        if (total <= 3599) {
            return padTwoDigits((int) minutesComp) + ":" + padTwoDigits((int) secondsComp);
        } else {
            return padTwoDigits((int) hoursComp) + ":" + padTwoDigits((int) minutesComp) + ":"
                    + padTwoDigits((int) secondsComp);
        }
    }
}
