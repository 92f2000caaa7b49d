/*
 * Time conversions and formatting built on java.util.Calendar and java.text. They cover unit
 * changes between nanoseconds, milliseconds, seconds and minutes, epoch values held as int seconds
 * or minutes, locale-dependent date and time strings, and day or month boundaries. The boundary
 * methods clone the Calendar they receive and pass the clone to a mutating setTo helper, so the
 * caller's Calendar is left unchanged. The public setToStartOfMonth and setToEndOfMonth change
 * their argument in place. Calendars come from Calendar.getInstance, so boundaries fall in the
 * default time zone.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Scales by one millionth and rounds to the nearest value, so 2_400_000 ns gives 2 ms and
     * 2_600_000 ns gives 3 ms.
     */
    public static long nanosToMillis(long nanos) {
        return Math.round(nanos * 0.000001);
    }

    /**
     * Both steps truncate: 119_999 ms becomes 119 s and then 1 minute.
     */
    public static int millisToMinutes(long millis) {
        return millisToSeconds(millis) / 60;
    }

    public static int minutesToSeconds(int minutes){
        return minutes*60;
    }

    /**
     * Keeps the calendar day of date and takes hour, minute, second and millisecond from time,
     * then truncates to whole minutes since the epoch; the caller's date is not modified because
     * withTimeOf works on a clone.
     */
    public static int toEpochMinutes(Calendar date, Calendar time){
        date = withTimeOf(date, time);
        return toEpochMinutes(date);
    }

    /**
     * Only the time of day is formatted, in the default locale's short style, even though the
     * input is a full epoch value.
     */
    public static String formatEpochSeconds(int seconds) {
        Calendar calendar = calendarFromSeconds(seconds);
        return formatTime(calendar);
    }

    public static String formatDateTime(long timeInMillis) {
        DateFormat dateTimeInstance = SimpleDateFormat.getDateTimeInstance();
        Calendar calendar = calendarFromMillis(timeInMillis);
        return dateTimeInstance.format(calendar.getTime());
    }

    /**
     * Keeps the default locale's pattern up to the first space, e.g. "d/M/yy H:mm" gives "d/M/yy";
     * with no space, substring(0, -1) throws, the exception is printed and the whole pattern is
     * returned.
     */
    public static String getDatePattern() {
        String pattern = new SimpleDateFormat().toLocalizedPattern();
        int spaceIndex = pattern.indexOf(" ");
        try {
            pattern = pattern.substring(0, spaceIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pattern;
    }

    /**
     * Together with getMinYear this bounds isYearInRange: years from the current year minus 100 up
     * to the current year minus 16 are accepted, both ends inclusive.
     */
    public static int getMaxYear() {
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.YEAR, -16);
        return instance.get(Calendar.YEAR);
    }

    public static int getMinYear() {
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.YEAR, -100);
        return instance.get(Calendar.YEAR);
    }

    public static String formatTime(Calendar calendar) {
        return formatTimeStyle(calendar, DateFormat.SHORT);
    }

    /**
     * Seventeen digits from year down to millisecond with no separators, in the default time zone.
     */
    public static String formatCompactTimestamp(long timeInMillis) {
        Calendar calendarFromMillis = Calendar.getInstance();
        calendarFromMillis.setTimeInMillis(timeInMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return simpleDateFormat.format(calendarFromMillis.getTime());
    }

    public static String formatHourMinute(long timeInMillis) {
        return formatMillis(timeInMillis, "HH:mm");
    }

    public static int secondsToMinutes(int seconds) {
        return seconds / 60;
    }

    public static String formatSecondsDate(int seconds) {
        Calendar calendar = calendarFromSeconds(seconds);
        return formatDate(calendar);
    }

    private static String formatTimeStyle(Calendar calendar, int formatStyle) {
        DateFormat timeInstance = SimpleDateFormat.getTimeInstance(formatStyle, Locale.getDefault());
        Date time = calendar.getTime();
        return timeInstance.format(time);
    }

    /**
     * The long literal makes the product long, so epoch seconds above about 2.1 million do not
     * overflow int arithmetic.
     */
    public static Calendar calendarFromSeconds(int seconds) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(seconds * 1000l);
        return instance;
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long minutesToMillis(int minutes) {
        return minutes * 60L * 1000L;
    }

    public static String formatSecondsDateTime(int seconds) {
        long milis = TimeUtils.secondsToMillis(seconds);
        return formatDateTime(milis);
    }

    public static long secondsToMillis(int seconds) {
        return seconds * 1000L;
    }

    /**
     * Integer division truncates before the int cast, so 1_999 ms gives 1 s.
     */
    public static int millisToSeconds(long millis) {
        return (int) (millis / 1000);
    }

    public static boolean isYearInRange(int year) {
        int minYear = TimeUtils.getMinYear();
        return year >= minYear && year <= TimeUtils.getMaxYear();
    }

    public static String formatDate(Calendar calendar) {
        return formatDateStyle(calendar, DateFormat.MEDIUM);
    }

    private static String formatMillis(long timeInMillis, String pattern) {
        Calendar calendarFromMillis = Calendar.getInstance();
        calendarFromMillis.setTimeInMillis(timeInMillis);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return simpleDateFormat.format(calendarFromMillis.getTime());
    }

    private static String formatDateStyle(Calendar calendar, int formatStyle) {
        DateFormat dateInstance = SimpleDateFormat.getDateInstance(formatStyle, Locale.getDefault());
        Date time = calendar.getTime();
        return dateInstance.format(time);
    }

    /**
     * Takes everything after the first space; with no space indexOf returns -1, substring(0)
     * yields the whole pattern, and nothing is thrown on that path.
     */
    public static String getTimePattern() {
        String pattern = new SimpleDateFormat().toLocalizedPattern();
        int spaceIndex = pattern.indexOf(" ");
        try {
            pattern = pattern.substring(spaceIndex + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pattern;
    }

    public static long startOfMonthMillis(Calendar calendar) {
        Calendar clone = (Calendar) calendar.clone();
        setToStartOfMonth(clone);
        return clone.getTimeInMillis();
    }

    public static long endOfMonthMillis(Calendar calendar) {
        Calendar clone = (Calendar) calendar.clone();
        setToEndOfMonth(clone);
        return clone.getTimeInMillis();
    }

    public static long startOfMonthMillis(long timeInMillis) {
        Calendar calendarFromMillis = calendarFromMillis(timeInMillis);
        setToStartOfMonth(calendarFromMillis);
        return calendarFromMillis.getTimeInMillis();
    }

    public static long endOfMonthMillis(long timeInMillis) {
        Calendar calendarFromMillis = calendarFromMillis(timeInMillis);
        setToEndOfMonth(calendarFromMillis);
        return calendarFromMillis.getTimeInMillis();
    }

    public static void setToStartOfMonth(Calendar calendar){
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      calendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * Moving forward a month, back to day 1 and then one day back lands on the last day of the
     * original month, even when the next month is shorter: a day 31 plus one month clamps into the
     * next month, day 1 and minus one day then return to day 31.
     */
    public static void setToEndOfMonth(Calendar calendar){
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    public static int currentMinutes() {
        return (int) (nowMillis() / 60000L);
    }

    /**
     * Inverse of toEpochMinutes; the 60000L literal keeps the multiplication in long.
     */
    public static Calendar calendarFromMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(60000L * minutes);
        return calendar;
    }

    /**
     * Division drops the milliseconds, and the int cast holds epoch seconds only up to
     * Integer.MAX_VALUE.
     */
    public static int toEpochSeconds(Calendar calendar) {
        Calendar clone = (Calendar) calendar.clone();
        return (int) (clone.getTimeInMillis() / 1000);
    }

    public static int toEpochMinutes(Calendar calendar) {
        Calendar clone = (Calendar) calendar.clone();
        return (int) (clone.getTimeInMillis() / 60000L);
    }

    private static Calendar withTimeOf(Calendar newCalendarToSet, Calendar calendarWithTime) {
        Calendar clone = (Calendar) newCalendarToSet.clone();
        clone.set(Calendar.HOUR_OF_DAY, calendarWithTime.get(Calendar.HOUR_OF_DAY));
        clone.set(Calendar.MINUTE, calendarWithTime.get(Calendar.MINUTE));
        clone.set(Calendar.SECOND, calendarWithTime.get(Calendar.SECOND));
        clone.set(Calendar.MILLISECOND, calendarWithTime.get(Calendar.MILLISECOND));
        return clone;
    }

    private static void setToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static Calendar calendarFromMillis(long milis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milis);
        return calendar;
    }

    private static void setToEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

    }

    /**
     * Works on a clone, so c keeps its time. The result is local midnight of c's day in epoch
     * seconds. endOfDaySeconds gives 23:59:59 of the same day, since the 999 ms are dropped.
     */
    public static int startOfDaySeconds(Calendar c) {
        Calendar calendar = (Calendar) c.clone();
        TimeUtils.setToMidnight(calendar);
        return TimeUtils.toEpochSeconds(calendar);
    }

    public static int endOfDaySeconds(Calendar c) {
        Calendar calendar = (Calendar) c.clone();
        TimeUtils.setToEndOfDay(calendar);
        return TimeUtils.toEpochSeconds(calendar);
    }
}
