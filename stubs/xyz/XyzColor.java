// Stands in for the XYZ colour helper of androidx.core's CAM16: hands on to ColorUtils.XYZToColor.
package xyz;

import androidx.core.graphics.ColorUtils;

public final class XyzColor {
    /** The opaque sRGB colour of D65 XYZ on a 0..100 scale, out-of-gamut channels clamped. */
    public static int fromXyz(float x, float y, float z) {
        return ColorUtils.XYZToColor(x, y, z);
    }
}
