/*
 * Checks DateRange. A valid range logs nothing, contains both ends inclusively and prints its
 * times in UTC to the minute, while reversed bounds are logged but kept as given.
 */
package app.dates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateRangeTest {
    @Test
    public void containsBothEndsBadBoundsOnlyLoggedToStringFormatsBoth() {
        String log = Log.dump();
        // 86400000 ms is one day, and 172860000 is two days plus 60000 ms, so toString ends at
        // 00:01.
        DateRange range = new DateRange(86_400_000L, 172_860_000L);
        assertEquals(log, Log.dump());
        assertTrue(range.contains(86_400_000L) && range.contains(172_860_000L));
        assertFalse(range.contains(86_399_999L) || range.contains(172_860_001L));
        assertEquals("1970-01-02T00:00Z - 1970-01-03T00:01Z", range.toString());

        DateRange bad = new DateRange(5000, 0);
        // Log.dump returns the whole log, so only its tail is compared.
        assertTrue(Log.dump().endsWith("DateRange(), parameters are missing\nyo: DateRange(), \"start\" is more than \"end\""));
        assertEquals(5000, bad.start);
        assertEquals(0, bad.end);
        // No value lies inside a reversed range, not even one between the bounds.
        assertFalse(bad.contains(1000));
    }
}
