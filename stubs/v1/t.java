// Stand-in for Play Billing's store service connection (obfuscated v1.t).
package v1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class t implements ServiceConnection {
  private final b_2 client;
  private final c_2 listener;

  public t(b_2 client, c_2 listener) {
    this.client = client;
    this.listener = listener;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    client.a = 2;
    listener.a(u_2.j);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Play Billing also calls onBillingServiceDisconnected here; this stub only resets the state.
    client.a = 0;
  }
}
