// Stand-in for Play Billing's SkuDetails: the store's JSON description of one product.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
  private final JSONObject json;

  public SkuDetails(String jsonSkuDetails) throws JSONException {
    // An empty productId or type passes here; the SDK throws.
    json = new JSONObject(jsonSkuDetails);
  }

  /** The SKU (product id). */
  public String a() {
    return json.optString("productId");
  }
}
