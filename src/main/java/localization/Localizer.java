package localization;

/** The app's translations under the name some files use. */
public final class Localizer extends i18n.FeatureFlags {
    private Localizer() {
    }
}
