package app.dates;

/** The ticker that drives rotating icons; the same object as the landscape's ticker. */
public class RotationModel extends Ticker {
}
