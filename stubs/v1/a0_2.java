// Stand-in for Play Billing's purchases broadcast manager (obfuscated v1.a0_2): the context and its receiver.
package v1;

import android.content.Context;

public final class a0_2 {
  public final Context p;
  public final z_2 q;

  public a0_2(Context context) {
    p = context;
    q = new z_2(this);
  }
}
