/*
 * Builds one row per style option for a single widget, of the kind named by displayType: hands,
 * numerals or hour marks. For each row, getView writes that option's value into the widget's
 * stored settings through WidgetPrefs and labels the row from the matching entries array. It then
 * draws day and night previews with ClockFaceDrawer for the same widget, so the previews follow
 * the option just written. The value and entry arrays are indexed by row position. The striped
 * background and padlock reset follow the same steps as in ClockThemeAdapter.
 */
package app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import vm.worldclockanalogwidget.ClockFaceDrawer;
import vm.worldclockanalogwidget.MyApplication;
import vm.worldclockanalogwidget.WidgetPrefs;
import vm.worldclockanalogwidget.light.R;

/**
 * Lists the hand, numeral or hour mark styles selected by displayType,
 * each with a day and a night clock preview.
 */
public final class ThemePreviewAdapter<T> extends ArrayAdapter<T> {
    public Context context;
    public LayoutInflater inflater;
    public List<T> items;
    public int layoutResource;
    /**
     * Expected to be "hands_type", "numerals_type" or "hour_marks_type"; any other value matches
     * no case and leaves the label untouched, and null throws in the switch.
     */
    public String displayType;
    public int widgetSize;
    public int widgetId;

    public ThemePreviewAdapter(Context context, T[] objects, String displayType, int widgetSize, int widgetId) {
        super(context, R.layout.theme_preference_layout, objects);

        this.context = context;
        // The context must be an Activity for this cast to succeed.
        this.inflater = ((Activity) context).getLayoutInflater();
        this.layoutResource = R.layout.theme_preference_layout;

        this.items = Arrays.asList(objects);

        this.displayType = displayType;
        this.widgetSize = widgetSize;
        this.widgetId = widgetId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView textView;

        // A recycled view keeps its previous label and padlock filter until they are overwritten
        // below.
        if (convertView == null) {
            view = inflater.inflate(layoutResource, parent, false);
        } else {
            view = convertView;
        }

        try {
            textView = (TextView) view.findViewById(R.id.themeTextView);
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }


        // Set a custom wallpaper pattern
        ImageView wallpaper = (ImageView)view.findViewById(R.id.wallpaper);
        Bitmap bitmap = Bitmap.createBitmap(340, 140, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.argb(0, 0, 0, 0));

        Paint paint = new Paint();
        paint.setColor(MyApplication.appContext.getResources().getColor(R.color.themes_grill));
        paint.setStrokeWidth(7f);
        final Random random = new Random();
        for (int x=1; x <= 10; x++) {
            canvas.drawLine(random.nextFloat()*65f, 13f * x, 340f-random.nextFloat()*30, 13f*x, paint);
        }
        wallpaper.setImageBitmap(bitmap);

        getItem(position);

        WidgetPrefs widgetPrefs = new WidgetPrefs();

        ImageView padlock = (ImageView)view.findViewById(R.id.padlockIcon);
        // Clears any tint from a recycled row; with a transparent colour under MULTIPLY the
        // padlock stays hidden unless the hands case tints it.
        padlock.setColorFilter(0, PorterDuff.Mode.MULTIPLY);
        switch (displayType) {

            case "hands_type":
                // The values array needs an entry at this position that parses as an integer, or
                // Integer.valueOf throws; the entries array at the same index supplies the label.
                widgetPrefs.setHourHandsType(context, widgetSize, Integer.valueOf(MyApplication.appContext.getResources().getStringArray(R.array.list_hour_hands_type_values)[position]),widgetId);
                textView.setText(MyApplication.appContext.getResources().getStringArray(R.array.list_hour_hands_type_entries)[position]);

                // Tint the padlock of hands that are locked in this version
                if (!WidgetPrefs.fullVersion && (Integer.valueOf(MyApplication.appContext.getResources().getStringArray(R.array.list_hour_hands_type_values)[position]) > 3 )){
                    // Hand values above 3 are locked outside the full version: value 4 tints the
                    // padlock, value 3 does not.
                    padlock.setColorFilter(MyApplication.appContext.getResources().getColor(R.color.material_light_blue_700), PorterDuff.Mode.MULTIPLY);
                }
                break;

            case "numerals_type":
                // Numerals and hour marks have no locked values here, so their padlock stays
                // untinted.
                widgetPrefs.setHourTextType(context, widgetSize, Integer.valueOf(MyApplication.appContext.getResources().getStringArray(R.array.list_hour_text_type_values)[position]),widgetId);
                textView.setText(MyApplication.appContext.getResources().getStringArray(R.array.list_hour_text_type_entries)[position]);
                break;

            case "hour_marks_type":
                widgetPrefs.setHourMarksType(context, widgetSize, Integer.valueOf(MyApplication.appContext.getResources().getStringArray(R.array.list_hour_marks_type_values)[position]),widgetId);
                textView.setText(MyApplication.appContext.getResources().getStringArray(R.array.list_hour_marks_type_entries)[position]);
                break;
        }



        // Draw demo clock previews for day and night mode
        drawClockPreview((ImageView)view.findViewById(R.id.dayClockPreview), 1);
        drawClockPreview((ImageView)view.findViewById(R.id.nightClockPreview), 2);

        return view;
    }

    public final void drawClockPreview(ImageView previewView, int mode) {
        if (previewView != null) {

            // Create new bitmap
            int widthMultiplier = 60;
            int smallLogoMultiplier = 10;
            // The size comes from the HQ level for this widget's size and id: level 20 gives
            // density 120 and a 240 by 240 bitmap. Level 0 makes createBitmap throw, and the view
            // keeps its old image.
            float density = WidgetPrefs.getHQModeLevel(widgetSize, widgetId) * (float) widthMultiplier / smallLogoMultiplier;
            int width = (int)(1f * 2f * density);
            int height = (int)(1f * 2f * density);

            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (bitmap == null) {
                return;
            }


            // Create clock drawer for this resolution
            ClockFaceDrawer drawer = new ClockFaceDrawer();
            // Must come after the switch in getView, because it draws for the same widget size and
            // id whose setting the row just wrote; mode 1 is day and 2 is night.
            drawer.drawClock( bitmap, widgetSize, widgetId, mode);
            previewView.setImageBitmap(bitmap);
        }
    }
}
