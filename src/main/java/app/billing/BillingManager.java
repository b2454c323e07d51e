/*
 * Runs in-app billing for the single SKU "premium_version". connect builds the billing client,
 * starts its service connection and creates the per-SKU LiveData entries; a successful setup
 * callback then queries SKU details and owned purchases. The billing client reports back through e
 * (purchase updates) and f (SKU details). e feeds processPurchases, which verifies signatures with
 * Security, posts SKU states and acknowledges purchases through AcknowledgeListener; f fills
 * skuDetailsStates and stamps lastSkuFetchTime. Both end by notifying the UpdateListener, and
 * state is shared through the two maps, premiumStatus and static WidgetPrefs flags. connect must
 * run first, since billingClient and the map entries are created there.
 */
package app.billing;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import h2.o_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import v1.a0_2;
import v1.b0_2;
import v1.c0_2;
import v1.g_2;
import v1.h_2;
import v1.j_2;
import v1.t;
import v1.u_2;
import v1.w_2;
import v1.z_2;

import vm.worldclockanalogwidget.WidgetPrefs;

import z3.i_2;

public final class BillingManager implements g_2, h_2, LifecycleObserver {
  /**
   * Per-SKU purchase states. applyPurchaseState maps purchase state 0 to UNPURCHASED and 2 to
   * PENDING, and maps 1 to PURCHASED or PURCHASED_AND_ACKNOWLEDGED depending on the "acknowledged"
   * JSON field.
   */
  public enum SkuState {
    SKU_STATE_UNPURCHASED, SKU_STATE_PENDING, SKU_STATE_PURCHASED, SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
  }

  /**
   * Notified at the end of every processPurchases call and every SKU details response handled in
   * f.
   */
  public interface UpdateListener {
    void onUpdated();
  }

  /**
   * Four hours: 4 * 60 * 60 * 1000 = 14,400,000 ms, the age after which SkuDetailsLiveData
   * requeries details.
   */
  private static final long REFRESH_TIME_LIMIT_MS = 4 * 60 * 60 * 1000L;

  // Mirrors the purchase state of the premium SKU through a mediator.
  public final LiveData getPremiumState() {
    // The map holds this entry only after connect has run. A new mediator is built on each call,
    // so each caller observes its own copy.
    LiveData source = purchaseStates.get("premium_version");
    MediatorLiveData<Boolean> mediator = new MediatorLiveData<>();
    // Premium while the SKU is purchased and acknowledged.
    mediator.addSource(source, new Observer<SkuState>() {
      public void onChanged(SkuState state) {
        mediator.setValue(state == SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
      }
    });
    return mediator;
  }
  // OBJEKTI
  public final HashMap<String, MutableLiveData<SkuState>> purchaseStates = new HashMap<>();
  /**
   * Holds SkuDetailsLiveData instances, which trigger a requery when they become active with stale
   * details; f posts query results into them.
   */
  public final HashMap<String, MutableLiveData<SkuDetails>> skuDetailsStates = new HashMap<>();
  /**
   * Set false by connect and by purchase updates that bring no purchases, and set true once a
   * purchase flow launches with code 0. resume skips its purchase query while it is true.
   */
  public final MutableLiveData<Boolean> premiumStatus = new MutableLiveData<>();
  /**
   * Starts at minus the refresh limit so the first staleness check passes. For example, at
   * elapsedRealtime 1,000 ms: 1,000 - (-14,400,000) = 14,401,000 > 14,400,000.
   */
  public long lastSkuFetchTime = -REFRESH_TIME_LIMIT_MS;
  /**
   * Null until connect runs; the methods that use it assume connect was called.
   */
  public v1.b_2 billingClient;
  public UpdateListener listener;
  /**
   * Only ever set to true, by the successful setup callback; resume uses it to avoid querying
   * before setup completes.
   */
  public boolean connected = false;

  public BillingManager(UpdateListener llistener) {
    this.listener = llistener;
  }


  // OBJEKTI


  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void resume() {
    // Runs on each resume of the observed lifecycle. It rechecks owned "inapp" purchases only
    // after setup succeeded and while premiumStatus is not true, which includes when it is still
    // null.
    Log.d("Alex billing", "ON_RESUME");
    Boolean status = premiumStatus.getValue();
    if (connected && (status == null || !status)) {
      billingClient.e("inapp", new y1.b_2(this, 2));
    }
  }

  /**
   * Must be given an Activity with an Application. A fresh client is created on each call,
   * replacing any earlier one.
   */
  public final void connect(Activity activity) {
    Application app = activity.getApplication();
    if (app == null) {
      throw new IllegalArgumentException("Please provide a valid Context.");
    } else {
      v1.b_2 client = new v1.b_2(true, app, this);
      billingClient = client;
      final v1.c_2 listener =
          new v1.c_2() {
            // Setup callback. Code 0 marks the manager connected and starts both the SKU details
            // query and the owned-purchases query; any other code only clears the WidgetPrefs
            // flag.
            public final void a(v1.e_2 billingResult) {
              if (billingResult.a != 0) {
                WidgetPrefs.billingConnected = false;
              } else {
                connected = true;
                WidgetPrefs.billingConnected = true;
                querySkuDetails(BillingManager.this);
                billingClient.e("inapp", new y1.b_2(BillingManager.this, 2));
              }
            }
          };
      // A successful bind breaks out of this block and skips the direct listener.a call at its
      // end. Every other branch delivers its result through that call immediately.
      connecting: {
        v1.e_2 result;
        // The first three outcomes depend on the client's current state; each is reported with the
        // result chosen here, without binding again.
        if (client.c()) {
          i_2.e("BillingClient", "Service connection is valid. No need to re-initialize.");
          result = u_2.j;
        } else if (client.a == 1) {
          i_2.f("BillingClient", "Client is already in the process of connecting to billing service.");
          result = u_2.d;
        } else if (client.a == 3) {
          i_2.f("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
          result = u_2.k;
        } else {
          // The state is set to 1 before binding and put back to 0 on the failed path, so a later
          // connect attempt is not rejected as already connecting.
          client.a = 1;
          a0_2 broadcastManager = client.d;
          IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
          filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
          z_2 receiver = (z_2) broadcastManager.q;
          Context context = (Context) broadcastManager.p;
          // Registration happens only while receiver.c is false, and c is set true right after, so
          // repeated setups on the same receiver do not register it twice.
          if (!receiver.c) {
            context.registerReceiver((z_2) receiver.d.q, filter);
            receiver.c = true;
          }
          i_2.e("BillingClient", "Starting in-app billing setup.");
          client.g = new t(client, listener);
          Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
          intent.setPackage("com.android.vending");
          List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
          // Only the first resolved service is tried. An empty or null result falls through to the
          // unavailable result below.
          if (services != null && !services.isEmpty()) {
            ServiceInfo serviceInfo = services.get(0).serviceInfo;
            if (serviceInfo != null) {
              String packageName = serviceInfo.packageName;
              String name = serviceInfo.name;
              String message;
              // Binding goes ahead only when the service belongs to the com.android.vending
              // package and has a class name.
              if ("com.android.vending".equals(packageName) && name != null) {
                ComponentName component = new ComponentName(packageName, name);
                Intent explicitIntent = new Intent(intent);
                explicitIntent.setComponent(component);
                explicitIntent.putExtra("playBillingLibraryVersion", client.b);
                // Flag 1 is Context.BIND_AUTO_CREATE. A false return logs the blocked message and
                // falls through to the failure path.
                if (client.e.bindService(explicitIntent, client.g, 1)) {
                  i_2.e("BillingClient", "Service was bonded successfully.");
                  break connecting;
                }
                message = "Connection to Billing service is blocked.";
              } else {
                message = "The device doesn't have valid Play Store.";
              }
              i_2.f("BillingClient", message);
            }
          }
          client.a = 0;
          i_2.e("BillingClient", "Billing service unavailable on device.");
          result = u_2.c;
        }
        listener.a(result);
      }
    }

    // Creates one purchase-state holder and one details holder per SKU. On a repeated connect
    // these puts replace the earlier objects, so observers attached to the old ones receive no
    // further values.
    List<String> skuList = Collections.singletonList("premium_version");
    Iterator<String> iterator = skuList.iterator();
    while (iterator.hasNext()) {
      final String sku = iterator.next();
      MutableLiveData<SkuState> premuimStateListener = new MutableLiveData<>();
      SkuDetailsLiveData premiumState = new SkuDetailsLiveData(this);
      purchaseStates.put(sku, premuimStateListener);
      skuDetailsStates.put(sku, premiumState);
    }
    premiumStatus.setValue(false);
  }

  /**
   * Static entry point for SKU details queries, also called from SkuDetailsLiveData. Every path
   * except the early return hands its result to f, so f's update of lastSkuFetchTime and its
   * listener call also run on failures.
   */
  public static void querySkuDetails(BillingManager manager) {
    v1.b_2 billingClient = manager.billingClient;
    List<String> skuList = Collections.singletonList("premium_version");
    ArrayList<String> skus = new ArrayList<>(skuList);
    v1.e_2 billingResult;
    if (!billingClient.c()) {
      billingResult = u_2.k;
    } else if (!TextUtils.isEmpty("inapp")) {
      ArrayList<w_2> products = new ArrayList<>();
      for (String sku : skus) {
        if (TextUtils.isEmpty(sku)) {
          throw new IllegalArgumentException("SKU must be set.");
        }
        products.add(new w_2(sku));
      }
      // When j returns non-null the method returns at once and f is not called from here. A null
      // return makes h() supply the result that is passed to f.
      if (billingClient.j(
              new b0_2(billingClient, "inapp", products, manager), 30000L, new c0_2(manager, 0), billingClient.f())
          != null) {
        return;
      }
      billingResult = billingClient.h();
    } else {
      i_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
      billingResult = u_2.e;
    }
    manager.f(billingResult, null);
  }

  /**
   * Handles a purchase list from a query or an update. Known SKUs seen in the list are gathered in
   * newSkus; afterwards, every SKU in skuList that was not seen is reset to UNPURCHASED. Callers
   * that pass a null skuList skip that reset.
   */
  public final void processPurchases(List<Purchase> purchases, List<String> skuList) {
    WidgetPrefs.purchasesChecked = true;
    WidgetPrefs.billingAvailable = true;
    HashSet<String> newSkus = new HashSet<>();
    if (purchases != null) {
      for (Purchase purchase : purchases) {
        for (String sku : purchase.c()) {
          // A purchase with an unknown SKU is still processed below; only that SKU is left out of
          // newSkus.
          if (purchaseStates.get(sku) == null) {
            Log.e(
                "Alex billing",
                "Unknown SKU "
                    + sku
                    + ". Check to make sure SKU matches SKUS in the Play developer console. (a)");
          } else {
            newSkus.add(sku);
          }
        }
        // Only purchase state 1 needs a valid signature; applyPurchaseState posts other states
        // straight away.
        if (purchase.a() != 1) {
          applyPurchaseState(purchase);
        } else {
          String signedData = purchase.a;
          String signature = purchase.b;
          String publicKeyphya = Security.publicKey;
          String encodedKey;
          boolean verifResult;
          // Signed data, key and signature must all be non-empty; otherwise the check counts as
          // failed without being tried.
          if (!TextUtils.isEmpty(signedData)
              && !TextUtils.isEmpty(encodedKey = Security.publicKey)
              && !TextUtils.isEmpty(signature)) {
            try {
              verifResult = Security.verifySignature(Security.generatePublicKey(encodedKey), signedData, signature);
            } catch (IOException ex) {
              Log.e(
                  "Alex billing /Security",
                  "Error generating PublicKey from encoded key: " + ex.getMessage());
              verifResult = false;
            }
          } else {
            Log.w("Alex billing /Security", "Purchase verification failed: missing data.");
            verifResult = false;
          }
          // On an invalid signature nothing is posted or acknowledged, so the SKU keeps its
          // previous state.
          if (!verifResult) {
            Log.e("Alex billing", "Invalid signature on purchase. Check to make sure your public key is correct.");
          } else {
            Log.i("Alex billing", "Valid signature on purchase. Your public key is correct.");

            applyPurchaseState(purchase);
            // The field defaults to true when it is absent, so only an explicit false starts an
            // acknowledgement.
            if (!purchase.c.optBoolean("acknowledged", true)) {
              v1.b_2 billingClienta = billingClient;
              String purchseTokenb = purchase.b();
              if (purchseTokenb == null) {
                throw new IllegalArgumentException("Purchase token must be set");
              }

              v1.a_2 params = new v1.a_2();
              params.a = purchseTokenb;
              AcknowledgeListener listener = new AcknowledgeListener(this, purchase);
              v1.e_2 billingResult;
              // Each failure result goes straight to onAcknowledged. That method ignores any code
              // other than 0, so the SKU stays in PURCHASED.
              if (!billingClienta.c()) {
                billingResult = u_2.k;
              } else if (TextUtils.isEmpty(params.a)) {
                i_2.f("BillingClient", "Please provide a valid purchase token.");
                billingResult = u_2.h;
              } else if (!billingClienta.k) {
                billingResult = u_2.b;
              } else {
                // A non-null return from j skips the direct onAcknowledged call by way of
                // continue; a null return makes h() supply the result.
                if (billingClienta.j(
                        new v1.i_2(billingClienta, params, listener), 30000L,
                        new j_2(listener, 0),
                        billingClienta.f())
                    != null) {
                  continue;
                }
                billingResult = billingClienta.h();
              }
              listener.onAcknowledged(billingResult);
            }
          }
        }
      }
    } else {
      Log.d("Alex billing", "Empty purchase list.");
    }
    if (skuList != null) {
      Iterator<String> iterator = skuList.iterator();
      while (iterator.hasNext()) {
        String sku = iterator.next();
        if (!newSkus.contains(sku)) {
          setSkuState(sku, BillingManager.SkuState.SKU_STATE_UNPURCHASED);
        }

      }
    }
    // Runs even for a null purchase list.
    listener.onUpdated();
  }

  /**
   * Posts one state for each SKU of the purchase. Example: state 1 with "acknowledged": false
   * posts PURCHASED, while state 1 without that field posts PURCHASED_AND_ACKNOWLEDGED. postValue
   * may be called from any thread; LiveData delivers on the main thread and keeps only the last
   * value posted before delivery.
   */
  public final void applyPurchaseState(Purchase purchase) {
    Iterator<String> iterator = purchase.c().iterator();
    while (iterator.hasNext()) {
      String sk = iterator.next();
      MutableLiveData stateListener = (MutableLiveData) purchaseStates.get(sk);
      if (stateListener != null) {
        switch (purchase.a()) {
          case 0:
            {
              stateListener.postValue(BillingManager.SkuState.SKU_STATE_UNPURCHASED);
              break;
            }

          case 1:
            {
              if (purchase.c.optBoolean("acknowledged", true)) {
                stateListener.postValue(BillingManager.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
              } else {
                stateListener.postValue(BillingManager.SkuState.SKU_STATE_PURCHASED);
              }
              break;
            }
          case 2:
            {
              stateListener.postValue(BillingManager.SkuState.SKU_STATE_PENDING);
              break;
            }
          default:
            {
              // States other than 0, 1 and 2 are logged and leave the SKU unchanged.
              Log.e(
                  "Alex billing",
                  "Purchase in unknown state: " + purchase.a());
            }
        }
      } else {
        Log.e(
            "Alex billing",
            "Unknown SKU "
                + sk
                + ". Check to make sure SKU matches SKUS in the Play developer console. (b)");
      }
    }
  }

  /**
   * Used by AcknowledgeListener and processPurchases; unknown SKUs are logged and dropped.
   */
  public final void setSkuState(String sk, BillingManager.SkuState skuState) {
    MutableLiveData stateListener = (MutableLiveData) purchaseStates.get(sk);
    if (stateListener == null) {
      Log.e(
              "Alex billing",
              "Unknown SKU "
              + sk
              + ". Check to make sure SKU matches SKUS in the Play developer console. (c)");
    } else {
      stateListener.postValue(skuState);
    }
  }

  public final void launchPurchaseFlow(Activity activity, String... oldSkus) {
    // Needs SKU details already fetched into skuDetailsStates; otherwise it only logs. When old
    // SKUs are given, it first queries owned "subs" purchases and hands the rest to o_2; without
    // them, it launches the flow for the premium details directly.
    SkuDetails premiumSkuM = skuDetailsStates.get("premium_version").getValue();
    if (premiumSkuM != null) {
      SkuDetails premiumSku = premiumSkuM;
      if (oldSkus.length > 0) {
        v1.b_2 billingClient = this.billingClient;
        o_2 params = new o_2(this, oldSkus, premiumSku, activity);
        billingClient.e("subs", params);
      } else {
        v1.d_2.a_2 params1 = new v1.d_2.a_2();
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        skuDetailsList.add(premiumSku);
        params1.a = skuDetailsList;
        v1.e_2 launchResult = billingClient.d(activity, params1.a());
        // premiumStatus becomes true as soon as the flow launches with code 0, before any purchase
        // update reaches e.
        if (launchResult.a == 0) {
          premiumStatus.postValue(true);
        } else {
          Log.e("Alex billing", "Billing failed: + " +  launchResult.b);
        }
      }
    } else {
      Log.e("Alex billing", "SkuDetails not found for: premium_version");
    }
  }


  // PURCHASES
  // Called by the billing client when purchases are updated.
  public final void e(v1.e_2 billingResult, List<Purchase> purchases) {
    // Purchase update callback. Code 0 with a list goes to processPurchases and returns; every
    // other path marks purchases as checked and posts premiumStatus false. Codes 1, 7 and 5 are
    // the library's user canceled, item already owned and developer error codes, and only 5 marks
    // billing unavailable.
    switch (billingResult.a) {
      case 0:
        {
          if (purchases != null) {
            List m = purchases;
            // A null skuList means an update never resets any SKU to UNPURCHASED.
            processPurchases(m, null);
            return;
          } else {
            Log.d("Alex billing", "Null Purchase List Returned from OK response!");
            WidgetPrefs.billingAvailable = true;
          }
          break;
        }

      case 1:
        {
          Log.i("Alex billing", "onPurchasesUpdated: User canceled the purchase");
          WidgetPrefs.billingAvailable = true;
          break;
        }
      case 7:
        {
          Log.i("Alex billing", "onPurchasesUpdated: The user already owns this item");
          WidgetPrefs.billingAvailable = true;
          break;
        }
      case 5:
        {
          Log.e(
              "Alex billing",
              "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
          WidgetPrefs.billingAvailable = false;
          break;
        }

      default:
        {
          Log.d(
              "Alex billing", "BillingResult [" + billingResult.a + "]: " + billingResult.b);
        }
    }

    WidgetPrefs.purchasesChecked = true;
    premiumStatus.postValue(false);
  }
  // PURCHASES


  // SKU
  // Called by the billing client with the result of a SKU details query.
  public final void f(v1.e_2 billingResult, List<SkuDetails> skuDetailsList) {
    // SKU details callback, also called directly by querySkuDetails. Codes -1 and 2 to 6 are
    // logged, and code 0 posts each returned SkuDetails into its holder; code 1 and any other code
    // only reach the timestamp step below.
    switch (billingResult.a) {
      case -1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        {
          Log.e(
              "Alex billing",
              "onSkuDetailsResponse: " + billingResult.a + ' ' + billingResult.b);
          break;
        }
      case 0:
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
          Iterator<SkuDetails> iterator = skuDetailsList.iterator();
          while (iterator.hasNext()) {
            SkuDetails skuDetails = iterator.next();
            String sk = skuDetails.a();
            // Details for SKUs without a holder are logged and dropped.
            MutableLiveData skuState = (MutableLiveData) skuDetailsStates.get(sk);
            if (skuState != null) {
              skuState.postValue(skuDetails);
            } else {
              android.util.Log.e("Alex billing", "Unknown sku: " + sk);
            }
            sk.equals("premium_version");
          }
        } else {
          Log.e("Alex billing", "onSkuDetailsResponse: Found null or empty SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
        }
        break;

      case 1:
        ;
    }

    // Success stamps the current time; any failure resets the value to minus the limit so the next
    // onActive requeries. Example: a query fails at 5,000 ms and a holder becomes active at 6,000
    // ms; 6,000 + 14,400,000 > 14,400,000, so it queries again.
    lastSkuFetchTime = billingResult.a == 0 ? SystemClock.elapsedRealtime() : -REFRESH_TIME_LIMIT_MS;
    listener.onUpdated();
  }
  // SKU

}
