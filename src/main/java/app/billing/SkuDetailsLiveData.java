/*
 * Holds one SKU's details. When it becomes active, it asks BillingManager to requery details if
 * the last fetch is over four hours old, and f then posts fresh results into it.
 */
package app.billing;

import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.SkuDetails;

public final class SkuDetailsLiveData extends MutableLiveData<SkuDetails> {
  public final BillingManager billingManager;

  // Requeries SKU details when the cached ones are older than four hours.
  @Override
  public final void onActive() {
    long now = SystemClock.elapsedRealtime();
    if (now - this.billingManager.lastSkuFetchTime > 4 * 60 * 60 * 1000L) {
      // Stamping the time before querying stops other holders that activate meanwhile from
      // starting a second query; f later overwrites it.
      this.billingManager.lastSkuFetchTime = SystemClock.elapsedRealtime();
      Log.v("Alex billing", "Skus not fresh, requerying");
      BillingManager.querySkuDetails(this.billingManager);
    }
  }

  public SkuDetailsLiveData(BillingManager billingManager) {

    super();
    this.billingManager = billingManager;
  }
}
