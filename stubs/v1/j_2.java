// Stand-in for Play Billing's acknowledge timeout (obfuscated v1.j_2): reports a timeout.
package v1;

public final class j_2 implements Runnable {
  private final app.billing.AcknowledgeListener listener;

  /** which: the variant index the app passes (0). */
  public j_2(app.billing.AcknowledgeListener listener, int which) {
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.onAcknowledged(u_2.l);
  }
}
