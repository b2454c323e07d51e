// Stand-in for Play Billing's BillingClient (obfuscated v1.b_2): a store where nothing was bought.
package v1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/** In-process, with no store service to bind, so a new client is connected already. */
public final class b_2 {
  /** The in-app purchases the store holds: none, unless a test puts some in. */
  static final ArrayList<Purchase> owned = new ArrayList<>();

  /** Connection state: 0 idle, 1 connecting, 2 connected, 3 closed. */
  public int a = 2;
  /** Library version, sent when binding a store service. */
  public final String b = "stand-in";
  public final a0_2 d;
  public final Context e;
  public t g;
  /** Whether the store acknowledges purchases. */
  public boolean k = true;
  private final g_2 purchasesListener;
  private final Handler handler = new Handler(Looper.getMainLooper());

  public b_2(boolean enablePendingPurchases, Context context, g_2 purchasesListener) {
    e = context;
    d = new a0_2(context);
    this.purchasesListener = purchasesListener;
  }

  /**
   * For tests only: the in-app purchases the store holds from now on (none clears them). Each still
   * has to pass the app's signature check.
   */
  public static void setPurchasesForTest(Purchase... purchases) {
    owned.clear();
    Collections.addAll(owned, purchases);
  }

  public boolean c() {
    return a == 2;
  }

  /** Purchase flow: nothing is bought, so it answers "user cancelled", also to the purchases listener. */
  public e_2 d(Activity activity, d_2 params) {
    z3.i_2.e("BillingClient", "Purchase flow for " + params.a.size() + " SKU(s): nothing bought.");
    handler.post(() -> purchasesListener.e(u_2.m, null));
    return u_2.m;
  }

  /** Queries the owned purchases of a SKU type; the answer comes later on the main thread. */
  public void e(String skuType, g_2 listener) {
    e_2 result = c() ? u_2.j : u_2.k;
    ArrayList<Purchase> purchases = new ArrayList<>();
    // Only "inapp" queries get the owned list. The real store also returns owned subscriptions,
    // which this stub never does.
    if (c() && "inapp".equals(skuType)) {
      purchases.addAll(owned);
    }
    handler.post(() -> listener.e(result, purchases));
  }

  /** The handler that callbacks run on. */
  public Handler f() {
    return handler;
  }

  /** The result of a request that could not start. */
  public e_2 h() {
    return u_2.k;
  }

  /** Runs a request on the callback handler; onTimeout runs if it has not finished in time. */
  public Future<?> j(Callable<?> request, long timeoutMs, Runnable onTimeout, Handler callbackHandler) {
    FutureTask<?> task = new FutureTask<>(request);
    callbackHandler.post(task);
    callbackHandler.postDelayed(() -> {
      if (!task.isDone()) {
        task.cancel(true);
        onTimeout.run();
      }
    }, timeoutMs);
    return task;
  }
}
