package ads;

/**
 * The app's ad wrapper: the banner shared by the settings screens and the interstitial shown on
 * leaving them. Callers gate every use on the paid state.
 */
public final class AdManager {

    public static void init() {
    }
}
