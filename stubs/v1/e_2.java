// Stand-in for Play Billing's BillingResult (obfuscated v1.e_2): a response code and a debug message.
package v1;

public final class e_2 {
  /** Response code: 0 OK, 1 user cancelled, 3 billing unavailable, 5 developer error, 8 not owned,
   * -1 service disconnected, -2 feature not supported, -3 service timeout. */
  public final int a;
  public final String b;

  public e_2(int code, String debugMessage) {
    a = code;
    b = debugMessage;
  }
}
