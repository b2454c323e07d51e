// Stand-in for Play Billing's preset BillingResults (obfuscated v1.u_2).
package v1;

public final class u_2 {
  /** Acknowledging is not supported. */
  public static final e_2 b = new e_2(-2, "Client does not support acknowledging purchases.");
  /** No store service on the device. */
  public static final e_2 c = new e_2(3, "Billing service unavailable on device.");
  /** connect() while connecting. */
  public static final e_2 d = new e_2(5, "Client is already in the process of connecting to billing service.");
  /** Empty SKU type. */
  public static final e_2 e = new e_2(5, "SKU type can't be empty.");
  /** Empty purchase token. */
  public static final e_2 h = new e_2(5, "Invalid purchase token.");
  /** OK. */
  public static final e_2 j = new e_2(0, "");
  /** Not connected (idle or closed). */
  public static final e_2 k = new e_2(-1, "Service disconnected.");
  /** A request did not finish in time. */
  public static final e_2 l = new e_2(-3, "Timeout communicating with service.");
  /** A purchase flow ended with nothing bought. */
  public static final e_2 m = new e_2(1, "User canceled.");
  /** The purchase token names nothing the store holds. */
  public static final e_2 n = new e_2(8, "Item not owned.");
}
