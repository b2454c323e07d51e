// Stand-in for Play Billing's AcknowledgePurchaseParams (obfuscated v1.a_2).
package v1;

public final class a_2 {
  /** The purchase token. */
  public String a;
}
