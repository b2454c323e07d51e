// Stand-in for Play Billing's acknowledge request (obfuscated v1.i_2): marks a held purchase acknowledged.
package v1;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.Callable;

public final class i_2 implements Callable<Object> {
  private final a_2 params;
  private final app.billing.AcknowledgeListener listener;

  public i_2(b_2 client, a_2 params, app.billing.AcknowledgeListener listener) {
    this.params = params;
    this.listener = listener;
  }

  @Override
  public Object call() throws Exception {
    e_2 result = u_2.n;
    // Matches in b_2.owned are marked locally, where Play Billing would call the store service.
    for (Purchase purchase : b_2.owned) {
      if (params.a.equals(purchase.b())) {
        purchase.c.put("acknowledged", true);
        result = u_2.j;
      }
    }
    listener.onAcknowledged(result);
    return null;
  }
}
