package vm.worldclockanalogwidget;

/**
 * Requests a weather update for one widget slot when run.
 */
public final class RefreshRunnable implements Runnable {

    public final int widgetId;
    public final int slot;

    public RefreshRunnable(int widgetId, int slot) {
        this.widgetId=widgetId;
        this.slot=slot;
    }

    @Override
    public final void run() {
        WidgetPrefs.requestWeatherUpdate(widgetId, slot);
    }
}
