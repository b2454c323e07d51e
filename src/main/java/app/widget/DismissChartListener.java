/*
 * Closes the chart's popup window on a click and sets the chart's tipShown flag back to false;
 * both references are fixed at construction.
 */
package app.widget;

import android.view.View;
import android.widget.PopupWindow;

import vm.worldclockanalogwidget.SunChart;

/**
 * Dismisses the chart popup when clicked.
 */
    public final class DismissChartListener implements View.OnClickListener {
        public final PopupWindow dialog;
        public final SunChart chart;

        public DismissChartListener(SunChart chart, PopupWindow dialog) {
            this.chart = chart;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            chart.tipShown = false;
        }
    }
