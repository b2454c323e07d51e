// Stand-in for Google Mobile Ads' MobileAds start-up: there is no ad service, so it only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
  private MobileAds() {
  }

  public static void initialize(Context context) {
    Log.d("Ads", "Mobile Ads started for " + context.getPackageName() + ".");
  }
}
