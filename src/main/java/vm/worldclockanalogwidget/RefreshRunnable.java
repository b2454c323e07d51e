/*
 * Deferred weather request for one widget slot: refreshLocation posts it to the main looper, and
 * run asks WidgetPrefs for an update.
 */
package vm.worldclockanalogwidget;

public final class RefreshRunnable implements Runnable {

    public final int widgetType;
    public final int widgetId;

    public RefreshRunnable(int widgetType, int widgetId) {
        this.widgetType=widgetType;
        this.widgetId=widgetId;
    }

    @Override
    public final void run() {
        WidgetPrefs.requestWeatherUpdate(widgetType, widgetId);
    }
}
