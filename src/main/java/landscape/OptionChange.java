/*
 * Two independent flags, so one change can report the limit, tomorrow, both or neither.
 */
package landscape;

/** What changed in the landscape's options: the day limit and/or tomorrow's visibility. */
public class OptionChange {
    public final boolean limit;
    public final boolean tomorrow;

    public OptionChange(boolean limit, boolean tomorrow) {
        this.limit = limit;
        this.tomorrow = tomorrow;
    }
}
