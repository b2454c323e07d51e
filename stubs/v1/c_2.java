// Stand-in for Play Billing's BillingClientStateListener (obfuscated v1.c_2): hears the setup result.
package v1;

public interface c_2 {
  void a(e_2 billingResult);
}
