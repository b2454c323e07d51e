package ads;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Shown interstitial's callback: once the ad is dismissed, the used ad is dropped and the
 * activity that showed it on leaving finishes.
 */
public final class AdCallback extends FullScreenContentCallback {

    public final Activity activity;

    public AdCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AdManager.interstitial = null;
        activity.finish();
    }
}
