// Stand-in for Play Billing's SKU details request (obfuscated v1.b0_2): describes each SKU asked for.
package v1;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class b0_2 implements Callable<Object> {
  private final String skuType;
  private final List<w_2> products;
  private final h_2 listener;

  public b0_2(b_2 client, String skuType, List<w_2> products, h_2 listener) {
    this.skuType = skuType;
    this.products = products;
    this.listener = listener;
  }

  @Override
  public Object call() throws Exception {
    // The store knows each product by its id and type; it states no price or title.
    ArrayList<SkuDetails> details = new ArrayList<>();
    // Every id gets an entry; the real store omits ids it does not sell.
    for (w_2 product : products) {
      details.add(new SkuDetails(new JSONObject().put("productId", product.a).put("type", skuType).toString()));
    }
    listener.f(u_2.j, details);
    return null;
  }
}
