/*
 * Binds each clock theme id to a row of theme_preference_layout. Each row gets a randomly striped
 * background, the theme's name, a padlock tinted for locked themes, and day and night clock
 * previews. getView loads the row's theme into WidgetPrefs before reading its name or drawing.
 * drawClockPreview then renders each preview into a fresh bitmap through ClockFaceDrawer. Rows are
 * recycled through convertView, so every per-row setting, including the padlock filter, is set
 * again on each bind.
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
 * Lists clock themes with a day and a night preview; locked themes get a tinted padlock.
 */
public final class ClockThemeAdapter<T> extends ArrayAdapter<T> {
    public LayoutInflater inflater;
    public List<T> items;
    public int layoutResource;



    public ClockThemeAdapter(Context context, T[] objects) {
        super(context, R.layout.theme_preference_layout, objects);

        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException at construction.
        this.inflater = ((Activity) context).getLayoutInflater();
        this.layoutResource = R.layout.theme_preference_layout;

        // A fixed-size list backed by the array passed in; getView itself reads rows through
        // getItem.
        this.items = Arrays.asList(objects);

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView textView;

        // Inflates only when the ListView has no recycled row to offer; a reused view keeps its
        // old text, bitmaps and padlock filter until they are overwritten below.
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
        // A new 340 by 140 transparent bitmap per bind. Ten horizontal 7-pixel strokes sit at y =
        // 13, 26 ... 130, each starting at a random x below 65 and ending at a random x above 310,
        // so the pattern changes every time the row is bound.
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

        // Get the theme id of this row
        Object themeObj = getItem(position);
        // Rows must hold Integer theme ids; any other item type fails this cast.
        Integer theme = (Integer) themeObj;

        // Load the selected theme before drawing

        WidgetPrefs.loadTheme( MyApplication.appContext, theme);


        ImageView padlock = (ImageView)view.findViewById(R.id.padlockIcon);
        // Under MULTIPLY a fully transparent colour zeroes the padlock's alpha, hiding it; this
        // also clears a tint left by the row this view showed before.
        padlock.setColorFilter(0, PorterDuff.Mode.MULTIPLY);
        textView.setText(WidgetPrefs.getThemeName(themeObj instanceof CharSequence ? Integer.parseInt((String)themeObj) : theme));


        // Tint the padlock of themes that are locked in this version
        if (!WidgetPrefs.fullVersion &&
                (Integer.valueOf(theme) <= -19) && Integer.valueOf(theme) > -101){
            // Applies only outside the full version and only for ids in -100..-19 inclusive: -19
            // and -100 are tinted, -18 and -101 are not.
            padlock.setColorFilter(MyApplication.appContext.getResources().getColor(R.color.material_light_blue_700), PorterDuff.Mode.MULTIPLY);
        }


        // Draw demo clock faces for day and night mode on widget type 0 (large).
        drawClockPreview((ImageView)view.findViewById(R.id.dayClockPreview), theme, 1);
        drawClockPreview((ImageView)view.findViewById(R.id.nightClockPreview), theme, 2);

        return view;
    }

    public final void drawClockPreview(ImageView previewView, int theme, int mode) {
        if (previewView != null) {

            // Create new bitmap
            int widthMultiplier = 60;
            int smallLogoMultiplier = 10;
            // The side length is twice 6 times the HQ level read for widget type 0 and this theme;
            // a level of 20 gives density 120 and a 240 by 240 bitmap.
            float density = WidgetPrefs.getHQModeLevel(0, theme ) * (float) widthMultiplier / smallLogoMultiplier;
            int width = (int)(1f * 2f * density);
            int height = (int)(1f * 2f * density);


            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // If creation throws, for example for a zero size when the level is 0, the stack trace
            // is printed and the preview keeps its earlier image.
            if (bitmap == null) {
                return;
            }


            // Create clock drawer for this resolution
            ClockFaceDrawer drawer = new ClockFaceDrawer();
            // Draws with widget type 0, the theme value and the given mode (1 day, 2 night) into
            // the bitmap, which is then shown in the preview view.
            drawer.drawClock( bitmap, 0, theme, mode);
            previewView.setImageBitmap(bitmap);
        }
    }
}
