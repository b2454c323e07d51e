package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.Objects;

/**
 * Callback used when a purchase is acknowledged; marks its SKUs as acknowledged on success.
 */
public final class AcknowledgeListener {

  public final BillingManager manager;

  public final Purchase purchase;

  public AcknowledgeListener(BillingManager manager, Purchase purchase) {
    this.manager = manager;
    this.purchase = purchase;
  }

  /**
   * Method called when acknowledgement response is received.
   *
   * @param result Result of the acknowledgement.
   */
  public final void onAcknowledged(v1.e_2 result) {
    BillingManager manager = this.manager;
    Purchase purchase = this.purchase;
    Objects.requireNonNull(manager);
    // Only result code 0 marks every SKU of the purchase as acknowledged. Any other code leaves
    // the SKU states unchanged.
    if (result.a == 0) {
      for (String sk : purchase.c()) {
        manager.setSkuState(sk, BillingManager.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
      }
    }
  }
}
