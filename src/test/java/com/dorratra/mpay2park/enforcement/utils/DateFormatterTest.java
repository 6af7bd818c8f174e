/*
 * Checks two conversions under Robolectric: DateFormatter turning a count of seconds into a short
 * duration label, and StallInfo and PlateInfo turning their text timestamps into epoch
 * milliseconds through convertFields, where text that cannot be parsed ends as -1 rather than an
 * exception.
 */
package com.dorratra.mpay2park.enforcement.utils;

import static org.junit.Assert.assertEquals;

import com.dorratra.mpay2park.enforcement.data.xml.PlateInfo;
import com.dorratra.mpay2park.enforcement.data.xml.StallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    @Test
    public void durationsAreShownInMinutesHoursAndDays() {
        DateFormatter formatter = new DateFormatter(RuntimeEnvironment.getApplication());
        assertEquals("Free", formatter.getFormattedTimeDurection(0));
        // Durations under one hour are floored to whole minutes, so 30 s gives 0 min and 3599 s
        // gives 59 min; only zero itself reads as Free.
        assertEquals("0 min", formatter.getFormattedTimeDurection(30));
        assertEquals("59 min", formatter.getFormattedTimeDurection(3599));
        assertEquals("2h", formatter.getFormattedTimeDurection(7200));
        assertEquals("1h 30m", formatter.getFormattedTimeDurection(5400));
        // From one day up the label shows days and hours: 2 * 86400 + 3 * 3600 = 183600 s reads 2d
        // 3h.
        assertEquals("2d 3h", formatter.getFormattedTimeDurection(2 * 86400 + 3 * 3600));
        assertEquals("- 10 min", formatter.getFormattedTimeDurection(-600));
    }

    @Test
    public void intellapayTimesAreReadOnTheTwentyFourHourClock() {
        StallInfo stall = new StallInfo();
        stall.expiryDate = "2026-12-17T13:30:00Z";
        stall.purchaseDate = "not a date";
        stall.convertFields();
        // The plate time below is one hour earlier, and its expected value is 3600000 ms less
        // (1797514200000 - 1797510600000).
        assertEquals(1797514200000L, stall.expiryDateLong);
        assertEquals(-1, stall.purchaseDateLong);
        PlateInfo plate = new PlateInfo();
        plate.purchasedDate = "2026-12-17T12:30:00Z";
        plate.convertFields();
        assertEquals(1797510600000L, plate.purchasedDateLong);
    }
}
