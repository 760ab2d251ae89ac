package i18n;

/** The app's translations under the name some files use. */
public final class Translations extends FeatureFlags {
    private Translations() {
    }
}
