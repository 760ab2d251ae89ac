package time;

/** The frame ticker under the name its pulse animations use. */
public class Clock extends app.dates.Ticker {
}
