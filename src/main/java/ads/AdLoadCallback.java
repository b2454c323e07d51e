package ads;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps the loaded interstitial in AdManager.interstitial for the next exit; a failed load clears
 * it.
 */
public final class AdLoadCallback extends InterstitialAdLoadCallback {

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        AdManager.interstitial = ad;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        AdManager.interstitial = null;
        Log.d("Ads", "Interstitial not loaded: " + error.getCode() + " " + error.getMessage());
    }
}
