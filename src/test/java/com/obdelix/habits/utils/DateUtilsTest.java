package com.obdelix.habits.utils;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DateUtilsTest {

    /** The days in remind-day numbers (0 = Monday .. 6 = Sunday) as Calendar.DAY_OF_WEEK values. */
    private static final List<Integer> WEEK = Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY);

    /**
     * The next reminder is the first time of day ahead of now that falls on one of the remind days:
     * every day, working days only (period 1), a single day, this week or next.
     */
    @Test
    public void nextAlarmDateIsTheFirstRemindDayAheadAtThatTime() {
        Calendar today = Calendar.getInstance();
        String todayNumber = String.valueOf(WEEK.indexOf(today.get(Calendar.DAY_OF_WEEK)));
        String[][] cases = {
                {"00:00", "0,1,2,3,4,5,6"}, {"23:59", "0,1,2,3,4,5,6"}, {"12:30", "0,1,2,3,4"},
                {"07:05", "6"}, {"07:05", "0"}, {"08:00", "5,3"}, {"00:00", todayNumber}, {"23:59", todayNumber}};
        for (String[] c : cases) {
            long now = System.currentTimeMillis();
            Calendar next = DateUtils.nextAlarmDate(c[0], c[1]);
            String name = c[0] + " on " + c[1];

            assertEquals(name, c[0], String.format("%02d:%02d", next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE)));
            assertEquals(name, 0, next.get(Calendar.SECOND));
            assertTrue(name, next.getTimeInMillis() > now);
            assertTrue(name, isRemindDay(next, c[1]));
            // no remind day between now and the one picked
            for (int back = 1; back <= 7; back++) {
                Calendar earlier = (Calendar) next.clone();
                earlier.add(Calendar.DATE, -back);
                assertTrue(name, earlier.getTimeInMillis() <= now || !isRemindDay(earlier, c[1]));
            }
        }
    }

    /** A time from last year shows its date, though its day of the year is after this week's Monday. */
    @Test
    public void aTimeFromLastYearShowsItsDate() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.DATE, 1);
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(DateUtils.dateToString(lastYear.getTime()), DateUtils.getTimestampString(lastYear.getTimeInMillis()));
    }

    private static boolean isRemindDay(Calendar day, String remindDays) {
        String number = String.valueOf(WEEK.indexOf(day.get(Calendar.DAY_OF_WEEK)));
        return Arrays.asList(remindDays.split(",")).contains(number);
    }
}
