package app.dates;

/** The ticker that drives rotating icons; the same object as the landscape's time.Clock. */
public class RotationModel extends time.Clock {
}
