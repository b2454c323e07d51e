// Stand-in for Play Billing's product entry of a SKU details query (obfuscated v1.w_2).
package v1;

public final class w_2 {
  public final String a;

  public w_2(String sku) {
    a = sku;
  }
}
