package color;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorAppearanceTest {

    /**
     * Expected values from a separate double-precision CAM16 script (Li et al. 2017, standard form
     * with the +0.1/-0.305 terms): sRGB red, D65 white, adapting luminance 200/pi * Y(L*=50)/100,
     * background L* = 50, average surround.
     */
    @Test
    public void fromArgbGivesCam16OfRed() {
        ColorAppearance red = ColorAppearance.fromArgb(0xFFFF0000);
        assertEquals(27.410, red.hue, 0.01);
        assertEquals(113.356, red.chroma, 0.01);
        assertEquals(46.450, red.lightness, 0.01);
    }
}
