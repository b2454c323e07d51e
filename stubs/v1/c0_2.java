// Stand-in for Play Billing's SKU details timeout (obfuscated v1.c0_2): reports a timeout, no details.
package v1;

public final class c0_2 implements Runnable {
  private final h_2 listener;

  /** which: the variant index the app passes (0). */
  public c0_2(h_2 listener, int which) {
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.f(u_2.l, null);
  }
}
