// Stand-in for Play Billing's BillingFlowParams (obfuscated v1.d_2) and its builder.
package v1;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public final class d_2 {
  /** The products offered. */
  public final ArrayList<SkuDetails> a;

  d_2(ArrayList<SkuDetails> skuDetails) {
    a = skuDetails;
  }

  public static final class a_2 {
    public ArrayList<SkuDetails> a;

    public d_2 a() {
      // Nothing is checked here, whereas Play Billing's build() throws IllegalArgumentException
      // when no SkuDetails were set.
      return new d_2(a);
    }
  }
}
