package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetProviderTest {

    @Before
    public void setUp() {
        Host.runTasksAtOnce();
    }

    @Test
    public void placingAnLWidgetSetsTheClockBitmap() {
        int id = Host.place(MainAppWidgetProvider_L.class);
        Bitmap face = Host.face(id);
        assertEquals(12 * WidgetPrefs.getHQModeLevel(0, id), face.getWidth());
    }
}
