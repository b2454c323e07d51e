package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import vm.worldclockanalogwidget.MyApplication;
import vm.worldclockanalogwidget.light.R;

/**
 * The app's ad wrapper: the banner shared by the settings screens and the interstitial shown on
 * leaving them. Callers gate every use on the paid state.
 */
public final class AdManager {

    /** The banner the AdPreference rows share. */
    public static AdView adView;

    /** The loaded interstitial, or null (kept by AdLoadCallback). */
    public static InterstitialAd interstitial;

    /** Starts the Mobile Ads SDK with the app's context. */
    public static void init() {
        MobileAds.initialize(MyApplication.appContext);
    }

    /**
     * Loads an ad into the activity's banner R.id.adView + n (adView6, adView7), with AdPreference's
     * size and unit; does nothing when the layout has none.
     */
    public static void showBanner(Activity activity, int n) {
        int id = activity.getResources().getIdentifier("adView" + n, "id", activity.getPackageName());
        AdView banner = id == 0 ? null : (AdView) activity.findViewById(id);
        if (banner != null) {
            // Size and unit can be set once on a banner; a later load reuses them.
            if (banner.getAdSize() == null) {
                banner.setAdSize(AdSize.BANNER);
                banner.setAdUnitId(activity.getString(R.string.banner_ad_unit_id_c));
            }
            banner.loadAd(new AdRequest.Builder().build());
        }
    }
}
