/*
 * Runnable that picks one of five jobs by the int tag o and reads its two inputs from the untyped
 * fields p and q, casting them as that job needs. Tag 0 hands a WebView to an e_2. Tag 1 cancels a
 * Future once its m30 is cancelled. Tag 2 builds and loads a JavaScript engine. Tag 3 places an
 * overlay and the main media or image into an ad view. Tag 4 and any other tag send a j7 to a
 * service.
 */
package a3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.solar.e6_2;
import app.solar.j7;
import app.solar.x2_2;

import java.util.Objects;
import java.util.concurrent.Future;

import app.crypto.a30;
import app.crypto.ak;
import app.crypto.ap0;
import app.crypto.c70;
import app.crypto.e30;
import app.crypto.eo0;
import app.crypto.fo0;
import app.crypto.fs;
import app.crypto.gm;
import app.crypto.gs;
import app.crypto.hm;
import app.crypto.is;
import app.crypto.lm;
import app.crypto.ls;
import app.crypto.m30;
import app.crypto.ms;
import app.crypto.n8;
import app.crypto.ns;
import app.crypto.os;
import app.crypto.sn0;
import app.crypto.tm;
import app.crypto.ts;
import app.crypto.us;
import app.crypto.x20;
import app.crypto.x60;
import app.crypto.zr1;

import u2.j1_2;

public final class g0_2 implements Runnable {
    /**
     * First input, cast per tag: e_2, m30, us, fo0, or the j7 in the default branch.
     */
    public final Object p;
    /**
     * Second input, cast per tag: WebView, Future, ts, ap0, or the e6_2 client in the default
     * branch.
     */
    public final Object q;
    public final int o;

    /**
     * The caller must pair the tag with inputs of the types run() casts to, or run() throws
     * ClassCastException.
     */
    public g0_2(Object first, Object second, int type) {
        this.o = type;
        this.p = first;
        this.q = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = null;
        switch (this.o) {
            case 0:
                ((e_2) this.p).m4((WebView) this.q);
                return;
            // Only when the m30 is cancelled is the Future cancelled, with interruption; otherwise
            // nothing happens.
            case 1:
                m30 task = (m30) this.p;
                Future future = (Future) this.q;
                if (task.isCancelled()) {
                    future.cancel(true);
                    return;
                }
                return;
            case 2:
                us factory = (us) this.p;
                ts callback = (ts) this.q;
                Objects.requireNonNull(factory);
                is engine;
                try {
                    Context appContext = factory.b;
                    e30 config = factory.d;
                    engine = new is(appContext, config);
                } catch (Throwable th) {
                    a30.e("Error creating webview.", th);
                    r2.r_2.C.g.g(th, "SdkJavascriptFactory.loadJavascriptEngine");
                    callback.d();
                    return;
                }
                ls loadListener = new ls(factory, callback, engine);
                ((c70) engine.o.U()).v = new r2.g_2(loadListener, null);
                engine.z0("/jsLoaded", new ms(factory, callback, engine));
                // One ns instance is both given to the x20 through c() and registered for
                // "/requestReload", so they share a handler.
                x20 reloadFuture = new x20();
                ns reloadHandler = new ns(factory, engine, reloadFuture);
                reloadFuture.c(reloadHandler);
                engine.z0("/requestReload", reloadHandler);
                // A source ending in ".js" becomes a minimal page, e.g. "sdk.js" gives <script
                // src="sdk.js">. One starting with "<html>" goes to fs unchanged, and anything
                // else goes to v1.o_2 tag 2. The suffix test comes first, so "<html>...x.js" takes
                // the script-tag branch.
                if (factory.c.endsWith(".js")) {
                    String format = String.format("<!DOCTYPE html><html><head><script src=\"%s\"></script></head><body></body></html>", factory.c);
                    is.b(new gs(engine, format, 0));
                } else if (factory.c.startsWith("<html>")) {
                    String source = factory.c;
                    is.b(new fs(engine, source, 0));
                } else {
                    String source = factory.c;
                    is.b(new v1.o_2(engine, source, 2));
                }
                // Posts os after 60000 ms (60 s) whether or not loading has finished.
                j1_2.i.postDelayed(new os(factory, callback, engine), 60000L);
                return;
            case 3:
                fo0 renderer = (fo0) this.p;
                ap0 adView = (ap0) this.q;
                ViewGroup overlayContainer = null;
                // A host container is searched for only when renderer.c reports e() or d(). The
                // two ids are tried in order and the first ViewGroup wins; otherwise
                // overlayContainer stays null.
                if (renderer.c.e() || renderer.c.d()) {
                    String[] assetIds = {"1098", "3011"};
                    for (int i = 0; i < 2; i++) {
                        View candidate = adView.a2(assetIds[i]);
                        if (candidate != null && (candidate instanceof ViewGroup)) {
                            overlayContainer = (ViewGroup) candidate;
                            break;
                        }
                    }
                }
                Context viewContext = adView.e().getContext();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sn0 assets = renderer.d;
                View currentView;
                synchronized (assets) {
                    currentView = assets.d;
                }
                View overlayView;
                // An existing view in assets.d is reused, and overlayInfo.s layout params are
                // applied to it only when no host container was found.
                if (currentView != null) {
                    synchronized (assets) {
                        overlayView = assets.d;
                    }
                    lm overlayInfo = renderer.i;
                    if (overlayInfo != null && overlayContainer == null) {
                        fo0.b(layoutParams, overlayInfo.s);
                        overlayView.setLayoutParams(layoutParams);
                    }
                } else if (!(assets.n() instanceof gm)) {
                    overlayView = null;
                } else {
                    gm overlayAsset = (gm) assets.n();
                    if (overlayContainer == null) {
                        fo0.b(layoutParams, overlayAsset.v);
                    }
                    overlayView = new hm(viewContext, overlayAsset, layoutParams);
                    overlayView.setContentDescription((CharSequence) s2.r_2.d.c.a(ak.Z2));
                }
                if (overlayView != null) {
                    // ViewGroup.addView throws IllegalStateException for a view that already has a
                    // parent, so the view is detached first.
                    if (overlayView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) overlayView.getParent()).removeView(overlayView);
                    }
                    // A found container is emptied so it holds only the overlay. Otherwise a
                    // full-size o2.h_2 wrapper holds it, and it stays unattached if adView.f() is
                    // null.
                    if (overlayContainer != null) {
                        overlayContainer.removeAllViews();
                        overlayContainer.addView(overlayView);
                    } else {
                        o2.h_2 wrapper = new o2.h_2(adView.e().getContext());
                        wrapper.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        wrapper.addView(overlayView);
                        ViewGroup frameLayout = adView.f();
                        if (frameLayout != null) {
                            frameLayout.addView(wrapper);
                        }
                    }
                    adView.g0(adView.l(), overlayView);
                }
                // The media container is the first id among the r entries of eo0.C whose view is a
                // ViewGroup; it stays null if none matches.
                zr1 mediaIds = eo0.C;
                int idCount = mediaIds.r;
                ViewGroup mediaContainer = null;
                int index = 0;
                while (true) {
                    if (index < idCount) {
                        View candidateView = adView.a2((String) mediaIds.get(index));
                        if (candidateView instanceof ViewGroup) {
                            mediaContainer = (ViewGroup) candidateView;
                            break;
                        }
                        index++;
                    } else {
                        break;
                    }
                }
                // The u2.g_2 task is submitted before the container checks, so it runs even when
                // mediaContainer is null.
                renderer.h.execute(new u2.g_2(renderer, mediaContainer, 2));
                if (mediaContainer != null) {
                    // If c(container, true) holds, the q() asset gets an n8. Else, with ak.e8 on
                    // and c(container, false) true, video j gets it. Otherwise the main image is
                    // drawn.
                    if (renderer.c(mediaContainer, true)) {
                        sn0 mediaAssets = renderer.d;
                        if (mediaAssets.q() != null) {
                            mediaAssets.q().P0(new n8(adView, mediaContainer));
                        }
                    } else if (((Boolean) s2.r_2.d.c.a(ak.e8)).booleanValue() && renderer.c(mediaContainer, false)) {
                        sn0 videoAssets = renderer.d;
                        x60 video;
                        synchronized (videoAssets) {
                            video = videoAssets.j;
                        }
                        if (video != null) {
                            x60 currentVideo;
                            synchronized (videoAssets) {
                                currentVideo = videoAssets.j;
                            }
                            currentVideo.P0(new n8(adView, mediaContainer));
                        }
                    } else {
                        // The container is cleared first, so it stays empty when no context, image
                        // source or drawable is available.
                        mediaContainer.removeAllViews();
                        View rootView = adView.e();
                        if (rootView != null) {
                            context = rootView.getContext();
                        }
                        if (context != null) {
                            tm imageSource = renderer.j.a();
                            if (imageSource != null) {
                                r3.a_2 imageWrapper;
                                try {
                                    imageWrapper = imageSource.g();
                                    // A null wrapper or a RemoteException ends run() with nothing
                                    // added to the container.
                                    if (imageWrapper == null) {
                                        return;
                                    }
                                } catch (RemoteException e) {
                                    a30.g("Could not get main image drawable");
                                    return;
                                }
                                Drawable drawable = (Drawable) r3.b_2.g0(imageWrapper);
                                if (drawable != null) {
                                    ImageView imageView = new ImageView(context);
                                    imageView.setImageDrawable(drawable);
                                    r3.a_2 scaleTypeWrapper = adView.j();
                                    ImageView.ScaleType imageScaleType;
                                    // The scale type comes from adView.j() only when that wrapper
                                    // exists and ak.Z4 is on; otherwise fo0.k is used.
                                    if (scaleTypeWrapper != null && ((Boolean) s2.r_2.d.c.a(ak.Z4)).booleanValue()) {
                                        imageScaleType = (ImageView.ScaleType) r3.b_2.g0(scaleTypeWrapper);
                                    } else {
                                        imageScaleType = fo0.k;
                                    }
                                    imageView.setScaleType(imageScaleType);
                                    imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    mediaContainer.addView(imageView);
                                }
                            }
                        }
                    }
                }
                return;
            // Reached by tag 4 and by any unmatched tag; q is the e6_2 client and p the j7 data.
            default:
                e6_2 client = (e6_2) this.q;
                x2_2 service = client.r;
                // With no service present, the failure is logged and nothing is sent.
                if (service == null) {
                    client.o.z().t.a("Failed to send measurementEnabled to service");
                    return;
                }
                try {
                    l3.m_2.h((j7) this.p);
                    service.K3((j7) this.p);
                    ((e6_2) this.q).n();
                    return;
                } catch (RemoteException e) {
                    client.o.z().t.b("Failed to send measurementEnabled to the service", e);
                    return;
                }
        }
    }

    public g0_2(us factory, ts callback) {
        this.o = 2;
        this.p = factory;
        this.q = callback;
    }

    /**
     * Fixes tag 4, which takes the default branch; the client goes in q and the data in p, the
     * order run() reads them.
     */
    public g0_2(e6_2 client, j7 data) {
        this.o = 4;
        this.q = client;
        this.p = data;
    }
}
