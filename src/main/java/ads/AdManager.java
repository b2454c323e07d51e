package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The app's ad wrapper: the banner shared by the settings screens and the interstitial shown on
 * leaving them. Callers gate every use on the paid state.
 */
public final class AdManager {

    /** The banner the AdPreference rows share. */
    public static AdView adView;

    /** The loaded interstitial, or null (kept by AdLoadCallback). */
    public static InterstitialAd interstitial;

    public static void init() {
    }

    /**
     * Loads an ad into the activity's banner R.id.adView + n (adView6, adView7); does nothing
     * when the layout has none.
     */
    public static void showBanner(Activity activity, int n) {
        int id = activity.getResources().getIdentifier("adView" + n, "id", activity.getPackageName());
        AdView banner = id == 0 ? null : (AdView) activity.findViewById(id);
        if (banner != null) {
            banner.loadAd(new AdRequest.Builder().build());
        }
    }
}
