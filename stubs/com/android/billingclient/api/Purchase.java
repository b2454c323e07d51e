// Stand-in for Play Billing's Purchase: one purchase as the store's signed JSON, with its signature.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
  /** The signed JSON text, exactly as the signature covers it. */
  public final String a;
  /** Base64 signature of {@link #a}. */
  public final String b;
  /** {@link #a} parsed. */
  public final JSONObject c;

  public Purchase(String originalJson, String signature) throws JSONException {
    a = originalJson;
    b = signature;
    c = new JSONObject(originalJson);
  }

  /** Purchase state: 2 pending (JSON purchaseState 4), otherwise 1 purchased. */
  public int a() {
    return c.optInt("purchaseState", 1) == 4 ? 2 : 1;
  }

  /** The purchase token. */
  public String b() {
    return c.optString("token", c.optString("purchaseToken"));
  }

  /** The SKUs bought: "productIds", or the single "productId". */
  public ArrayList<String> c() {
    ArrayList<String> skus = new ArrayList<>();
    JSONArray ids = c.optJSONArray("productIds");
    if (ids != null) {
      for (int i = 0; i < ids.length(); i++) {
        skus.add(ids.optString(i));
      }
    } else if (c.has("productId")) {
      skus.add(c.optString("productId"));
    }
    return skus;
  }
}
