package vm.worldclockanalogwidget;

import app.widget.WidgetUpdateTask;

public final class FetchRunnable implements Runnable {
    public final WidgetPrefs.WeatherFetchTask target;

    @Override
    public void run() {
        // Redraws the task's widget only while WidgetPrefs.isScreenOn() returns false; otherwise
        // the run does nothing.
        if (!WidgetPrefs.isScreenOn()) {
            new WidgetUpdateTask().execute(String.valueOf(target.id), String.valueOf(target.infinity), "");
        }
    }

    public FetchRunnable(final WidgetPrefs.WeatherFetchTask target) {
        this.target = target;
    }
}
