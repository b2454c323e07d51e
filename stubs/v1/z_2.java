// Stand-in for Play Billing's purchases broadcast receiver (obfuscated v1.z_2).
package v1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class z_2 extends BroadcastReceiver {
  /** Whether it is registered. */
  public boolean c;
  public final a0_2 d;

  public z_2(a0_2 manager) {
    d = manager;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Only a store app sends these broadcasts; the in-process store reports through the client.
    z3.i_2.e("BillingBroadcastManager", "Ignored " + intent.getAction());
  }
}
