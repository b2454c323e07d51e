// Stand-in for the billing manager's subscription-replacement step (obfuscated h2.o_2).
package h2;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.List;

import v1.e_2;
import v1.g_2;
import v1.h_2;

/** Answer to the "subs" query that precedes a purchase flow replacing the old SKUs. */
public final class o_2 implements g_2 {
  private final String[] oldSkus;

  public o_2(h_2 manager, String[] oldSkus, SkuDetails newSku, Activity activity) {
    this.oldSkus = oldSkus;
  }

  @Override
  public void e(e_2 billingResult, List<Purchase> purchases) {
    // The store sells no subscriptions, so no old one is found and no purchase flow starts.
    Log.e("Alex billing", "No subscription of " + Arrays.toString(oldSkus) + " to replace ("
        + (purchases == null ? 0 : purchases.size()) + " held).");
  }
}
