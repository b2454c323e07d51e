// Stand-in for the billing manager's in-app purchase query callback (obfuscated y1.b_2).
package y1;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.List;

import v1.e_2;
import v1.g_2;
import v1.h_2;

public final class b_2 implements g_2 {
  private final h_2 manager;

  /** which: the variant index the app passes (2, the in-app purchase query). */
  public b_2(h_2 manager, int which) {
    this.manager = manager;
  }

  @Override
  public void e(e_2 billingResult, List<Purchase> purchases) {
    if (billingResult.a == 0) {
      // premium_version is the manager's one known SKU: absent from the answer, it is unpurchased.
      manager.processPurchases(purchases, Collections.singletonList("premium_version"));
    } else {
      Log.e("Alex billing", "Purchase query failed: " + billingResult.a + " " + billingResult.b);
    }
  }
}
