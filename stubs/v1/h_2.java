// Stand-in for Play Billing's SKU details listener (obfuscated v1.h_2), as the billing manager has it.
package v1;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * The manager's purchase-query callback (y1.b_2) reaches its processPurchases through this too.
 */
public interface h_2 {
  void f(e_2 billingResult, List<SkuDetails> skuDetailsList);

  /** Applies the owned purchases; every SKU of skuList not among them counts as unpurchased. */
  void processPurchases(List<Purchase> purchases, List<String> skuList);
}
