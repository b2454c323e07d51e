/*
 * Keeps the application context in a static field from onCreate on, so code without a Context can
 * reach it, and starts AdManager.
 */
package vm.worldclockanalogwidget;

import android.app.Application;
import android.content.Context;

import ads.AdManager;

public class MyApplication extends Application {
    public static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        AdManager.init();
    }
}
