package vm.worldclockanalogwidget;

import app.widget.WidgetUpdateTask;

public final class FetchRunnable implements Runnable {
    public final WidgetPrefs.WeatherFetchTask target;

    @Override
    public void run() {
        // Redraws the task's widget only while the screen is on; otherwise the run does nothing.
        if (!WidgetPrefs.isScreenOff()) {
            new WidgetUpdateTask().execute(String.valueOf(target.id), String.valueOf(target.widgetId), "");
        }
    }

    public FetchRunnable(final WidgetPrefs.WeatherFetchTask target) {
        this.target = target;
    }
}
