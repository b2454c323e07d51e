// Stand-in for Play Billing's purchases listener (obfuscated v1.g_2): updates and query answers.
package v1;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface g_2 {
  void e(e_2 billingResult, List<Purchase> purchases);
}
