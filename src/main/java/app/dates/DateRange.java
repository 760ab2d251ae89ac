/*
 * Holds a start and end timestamp. The constructor only logs warnings for a zero value or a
 * reversed range, and contains() is inclusive at both ends through TimeUtils.compare.
 */
package app.dates;

import core.Log;

public final class DateRange {
    public long start;
    public long end;
    
	public DateRange(long start, long end) {
		if (start == 0 || end == 0) {
			Log.warning("DateRange(), parameters are missing");
		}

		if (start > end) {
			Log.warning("DateRange(), \"start\" is more than \"end\"");
		}
		
		this.start = start;
		this.end = end;
	}

	public boolean contains(long date) {
		return TimeUtils.compare(date, start) >= 0 && TimeUtils.compare(date, end) <= 0;
	}

	public String toString() {
		return TimeUtils.format(start) + " - " + TimeUtils.format(end);
	}
}
