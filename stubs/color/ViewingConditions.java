// Stands in for androidx.core's CAM16 ViewingConditions: the factors CAM16 derives from white point, adapting luminance, background and surround.
package color;

import colormath.ColorMath;

public final class ViewingConditions {
    /**
     * sRGB white, adapting luminance 200/pi cd/m2 times the relative luminance of L* = 50, a
     * background of L* = 50, average surround, illuminant not discounted.
     */
    public static final ViewingConditions DEFAULT = new ViewingConditions(
            (float) (200.0 / Math.PI * yFromLstar(50.0) / 100.0), (float) yFromLstar(50.0), 1.0f, 0.69f, 1.0f);

    public final float n, aw, nbb, ncb, c, nc, fl, flRoot, z;
    public final float[] rgbD;

    /** CAM16's viewing parameters for adapting luminance la, background luminance yb and surround f, c, nc. */
    public ViewingConditions(float la, float yb, float f, float c, float nc) {
        float[] white = new float[3];
        for (int i = 0; i < 3; i++) {
            // The white point here is 100 times the row sums of RGB_TO_XYZ, about 95.046, 100.000,
            // 108.906. androidx uses its fixed D65 white of 95.047, 100.0, 108.883, so the derived
            // factors differ slightly.
            white[i] = 100.0f * (ColorMath.RGB_TO_XYZ[i][0] + ColorMath.RGB_TO_XYZ[i][1] + ColorMath.RGB_TO_XYZ[i][2]);
        }
        float[] rgbW = new float[3];
        for (int i = 0; i < 3; i++) {
            rgbW[i] = white[0] * ColorMath.XYZ_TO_CONE[i][0] + white[1] * ColorMath.XYZ_TO_CONE[i][1] + white[2] * ColorMath.XYZ_TO_CONE[i][2];
        }
        double d = Math.max(0.0, Math.min(1.0, f * (1.0 - Math.exp((-la - 42.0) / 92.0) / 3.6)));
        double k = 1.0 / (5.0 * la + 1.0);
        double k4 = k * k * k * k;
        this.fl = (float) (k4 * la + 0.1 * (1.0 - k4) * (1.0 - k4) * Math.cbrt(5.0 * la));
        this.flRoot = (float) Math.pow(fl, 0.25);
        this.n = yb / white[1];
        this.z = (float) (1.48 + Math.sqrt(n));
        this.nbb = (float) (0.725 / Math.pow(n, 0.2));
        this.ncb = nbb;
        this.c = c;
        this.nc = nc;
        this.rgbD = new float[3];
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            rgbD[i] = (float) (d * white[1] / rgbW[i] + 1.0 - d);
            double p = Math.pow(fl * rgbD[i] * rgbW[i] / 100.0, 0.42);
            rgbA[i] = (float) (400.0 * p / (p + 27.13));
        }
        // The adapted responses leave out CAM16's +0.1, which cancels its -0.305 here.
        this.aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
    }

    private static double yFromLstar(double lstar) {
        double t = (lstar + 16.0) / 116.0;
        return 100.0 * (lstar > 8.0 ? t * t * t : lstar / 903.2962962962963);
    }
}
