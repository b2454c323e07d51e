/*
 * Computes color appearance coordinates for an ARGB color and converts them back toward XYZ.
 * fromArgb linearizes the channels and maps them through the RGB_TO_XYZ and XYZ_TO_CONE matrices.
 * It then scales and compresses the cone responses under ViewingConditions.DEFAULT and derives
 * hue, lightness, chroma and a log-compressed shade split into two axes. fromJch builds the same
 * fields directly from lightness, chroma and hue. toXyz runs the chain backwards under
 * caller-supplied conditions, ending at CONE_TO_XYZ and XyzColor.fromXyz. Both factories read
 * ViewingConditions.DEFAULT, so a round trip lines up only when toXyz is given those same
 * conditions.
 */
package color;

import android.graphics.Color;

import colormath.ColorMath;
import xyz.XyzColor;

/**
 * Color appearance values (hue, chroma, lightness and derived coordinates) of an ARGB color.
 */
public final class ColorAppearance {

    /**
     * Hue angle in degrees; fromArgb keeps it in [0, 360), while fromJch stores whatever it is
     * given.
     */
    public final float hue;
    public final float chroma;
    /**
     * Lightness J, where 0 is black; toXyz divides by its square root only when both it and chroma
     * are nonzero.
     */
    public final float lightness;
    /**
     * Derived from lightness alone as 1.7J / (0.007J + 1), so J = 50 gives 85 / 1.35, about 62.96.
     */
    public final float brightness;
    /**
     * axisA and axisB project the shade value onto the hue angle: shade times the cosine and the
     * sine of the hue.
     */
    public final float axisA;
    public final float axisB;

    public static ColorAppearance fromArgb(int argb) {
        ViewingConditions vc = ViewingConditions.DEFAULT;

        // Each 0..255 channel is linearized before the matrix products; each group of three sums
        // below is one row of RGB_TO_XYZ, then XYZ_TO_CONE, times the column vector.
        float r = ColorMath.linearize(Color.red(argb));
        float g = ColorMath.linearize(Color.green(argb));
        float bl = ColorMath.linearize(Color.blue(argb));

        // rgb to xyz
        float x1 = ColorMath.RGB_TO_XYZ[0][0] * r;
        float x2 = ColorMath.RGB_TO_XYZ[0][1] * g;
        float x3 = ColorMath.RGB_TO_XYZ[0][2] * bl;
        float x = x1 + x2 + x3;

        float y1 = ColorMath.RGB_TO_XYZ[1][0] * r;
        float y2 = ColorMath.RGB_TO_XYZ[1][1] * g;
        float y3 = ColorMath.RGB_TO_XYZ[1][2] * bl;
        float y = y1 + y2 + y3;

        float z1 = ColorMath.RGB_TO_XYZ[2][0] * r;
        float z2 = ColorMath.RGB_TO_XYZ[2][1] * g;
        float z3 = ColorMath.RGB_TO_XYZ[2][2] * bl;
        float z = z1 + z2 + z3;

        float[] xyz = {x, y, z};

        // xyz to cone
        float l1 = xyz[0] * ColorMath.XYZ_TO_CONE[0][0];
        float l2 = xyz[1] * ColorMath.XYZ_TO_CONE[0][1];
        float l3 = xyz[2] * ColorMath.XYZ_TO_CONE[0][2];
        float l = l1 + l2 + l3;

        float m1 = xyz[0] * ColorMath.XYZ_TO_CONE[1][0];
        float m2 = xyz[1] * ColorMath.XYZ_TO_CONE[1][1];
        float m3 = xyz[2] * ColorMath.XYZ_TO_CONE[1][2];
        float m = m1 + m2 + m3;

        float s1 = xyz[0] * ColorMath.XYZ_TO_CONE[2][0];
        float s2 = xyz[1] * ColorMath.XYZ_TO_CONE[2][1];
        float s3 = xyz[2] * ColorMath.XYZ_TO_CONE[2][2];
        float s = s1 + s2 + s3;

        // discount illuminant
        float ld = vc.rgbD[0] * l;
        float md = vc.rgbD[1] * m;
        float sd = vc.rgbD[2] * s;

        // adaptation
        float la = (float) Math.pow(vc.fl * Math.abs(ld) / 100.0, 0.42);
        float ma = (float) Math.pow(vc.fl * Math.abs(md) / 100.0, 0.42);
        float sa = (float) Math.pow(vc.fl * Math.abs(sd) / 100.0, 0.42);
        float lda = Math.signum(ld) * 400.0f * la / (la + 27.13f);
        float mda = Math.signum(md) * 400.0f * ma / (ma + 27.13f);
        float sda = Math.signum(sd) * 400.0f * sa / (sa + 27.13f);

        // a and b are opponent components built from the compressed responses; ga2 feeds lightness
        // and ga1 the chroma denominator.
        float a = (float) (11.0 * lda + -12.0 * mda + sda) / 11.0f;
        float b = (float) (lda + mda + -2.0 * sda) / 9.0f;

        float ga1 = (20.0f * lda + 20.0f * mda + 21.0f * sda) / 20.0f;
        float ga2 = (40.0f * lda + 20.0f * mda + sda) / 20.0f;

        float h = calculateHue(a, b);
        float rad = h * (float) Math.PI / 180.0f;
        // Lightness is ga2 relative to aw/nbb, raised to c*z and scaled by 100, so ga2 equal to
        // aw/nbb gives exactly 100.
        float j = (float) Math.pow(ga2 * vc.nbb / vc.aw, vc.c * vc.z) * 100.0f;
        Math.sqrt(j / 100.0f);
        // hues below 20.14 degrees are shifted by a full turn for the eccentricity factor
        float hPrime = h < 20.14 ? h + 360.0f : h;
        // The eccentricity factor scales the a/b magnitude into t, which is divided by ga1 + 0.305
        // and then given the n-dependent power correction.
        float et = (float) (Math.cos(hPrime * Math.PI / 180.0 + 2.0) + 3.8) * 0.25f * 3846.1538f * vc.nc * vc.ncb;
        float t = et * (float) Math.sqrt(a * a + b * b) / (ga1 + 0.305f);
        t = (float) Math.pow(t, 0.9) * (float) Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73);
        // Chroma is t times sqrt(J/100), so it is 0 whenever J or t is 0; colorfulness multiplies
        // it by flRoot.
        float c = calculateChroma(j, t);
        float colorfulness = c * vc.flRoot;
        Math.sqrt(t * vc.c / (vc.aw + 4.0f));
        float mstar = calculateShade(colorfulness);
        float brightness = 1.7f * j / (0.007f * j + 1.0f);

        // For a gray, a = b = 0, so atan2 gives hue 0, t and chroma are 0, the shade is log(1) = 0
        // and both axes are 0.
        float axisA = mstar * (float) Math.cos(rad);
        float axisB = mstar * (float) Math.sin(rad);

        return new ColorAppearance(h, c, j, brightness, axisA, axisB);
    }

    /**
     * Builds an appearance from J, chroma and hue without any color conversion; the hue is not
     * normalized, and the shade is computed as in calculateShade, here in double, from chroma
     * times flRoot.
     */
    public static ColorAppearance fromJch(float j, float chroma, float hue) {
        ViewingConditions vc = ViewingConditions.DEFAULT;
        double jRatio = j / 100.0;
        Math.sqrt(jRatio);
        float m = vc.flRoot * chroma;
        Math.sqrt(chroma / (float) Math.sqrt(jRatio) * vc.c / (vc.aw + 4.0f));
        float mstar = (float) Math.log(m * 0.0228 + 1.0) * 43.85965f;
        float rad = hue * (float) Math.PI / 180.0f;

        float a = mstar * (float) Math.cos(rad);
        float b = mstar * (float) Math.sin(rad);

        return new ColorAppearance(hue, chroma, j, 1.7f * j / (0.007f * j + 1.0f), a, b);
    }

    /**
     * Inverts fromArgb: recovers t from chroma and J and the achromatic response from J. It then
     * solves for a and b, works back to the compressed and then uncompressed cone responses, and
     * finally to XYZ.
     */
    public final int toXyz(ViewingConditions viewingConditions) {

        float c = 0.0f;
        // Guarding both fields avoids dividing by sqrt(0) when J is 0 and gives t = 0 for gray, so
        // gamma, a and b are all 0 and only the achromatic p3 term remains.
        if(this.chroma != 0.0 && this.lightness != 0.0){
            c = this.chroma / (float) Math.sqrt(this.lightness / 100.00);
        }

        float t = (float) Math.pow(c / Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73), 1.0 / 0.9);

        float rad = this.hue * (float) Math.PI / 180.0f;

        float et = ((float) (Math.cos(rad + 2.0) + 3.8) * 0.25f);
        float ac = viewingConditions.aw * (float) Math.pow(this.lightness / 100.0, 1.0 / viewingConditions.c / viewingConditions.z);
        float p1 = et * 3846.1538f * viewingConditions.nc * viewingConditions.ncb;
        float p3 = ac / viewingConditions.nbb;

        float hsin = (float) Math.sin(rad);
        float hcos = (float) Math.cos(rad);

        // gamma is the length of the (a, b) vector solved from t, p1 and p3; it is then split by
        // the cosine and sine of the hue.
        float gamma = 23 * (p3 + 0.305f) * t / (23 * p1 + 11 * t * hcos + 108 * t * hsin);
        float a = gamma * hcos;
        float b = gamma * hsin;

        float ra = (460 * p3 + 451 * a + 288 * b) / 1403.0f;
        float ga = (460 * p3 - 891 * a - 261 * b) / 1403.0f;
        float ba = (460 * p3 - 220 * a - 6300 * b) / 1403.0f;

        // For |ra| above 400 the ratio turns negative, and max(0, ...) clamps it to 0 before the
        // 1/0.42 power; the green and blue channels below are handled the same way.
        float rc1 = (float) Math.max(0, (27.13 * Math.abs(ra)) / (400.0 - Math.abs(ra)));
        float rc = Math.signum(ra) * (100.0f / viewingConditions.fl) * (float) Math.pow(rc1, 1.0 / 0.42);

        float gc1 = (float) Math.max(0, (27.13 * Math.abs(ga)) / (400.0 - Math.abs(ga)));
        float gc = Math.signum(ga) * (100.0f / viewingConditions.fl) * (float) Math.pow(gc1, 1.0 / 0.42);

        float bc1 = (float) Math.max(0, (27.13 * Math.abs(ba)) / (400.0 - Math.abs(ba)));
        float bc = Math.signum(ba) * (100.0f / viewingConditions.fl) * (float) Math.pow(bc1, 1.0 / 0.42);

        // Dividing by rgbD undoes the per-channel scaling applied in fromArgb.
        float rf = rc / viewingConditions.rgbD[0];
        float gf = gc / viewingConditions.rgbD[1];
        float bf = bc / viewingConditions.rgbD[2];

        float x = (ColorMath.CONE_TO_XYZ[0][0] * rf) + (ColorMath.CONE_TO_XYZ[0][1] * gf) + (ColorMath.CONE_TO_XYZ[0][2] * bf);
        float y = (ColorMath.CONE_TO_XYZ[1][0] * rf) + (ColorMath.CONE_TO_XYZ[1][1] * gf) + (ColorMath.CONE_TO_XYZ[1][2] * bf);
        float z = (ColorMath.CONE_TO_XYZ[2][0] * rf) + (ColorMath.CONE_TO_XYZ[2][1] * gf) + (ColorMath.CONE_TO_XYZ[2][2] * bf);

        return XyzColor.fromXyz(x, y, z);
    }

    public ColorAppearance(
            float hue, float chroma, float lightness, float brightness, float axisA, float axisB) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.axisA = axisA;
        this.axisB = axisB;
    }

    private static float calculateHue(float a, float b) {
        float h = (float) Math.atan2(b, a) * 180.0f / (float) Math.PI;
        // atan2 yields -180..180 degrees and negatives wrap upward, e.g. a = 0, b = -1 gives -90
        // and then 270.
        if (h < 0) {
            h += 360;
        } else if (h >= 360) {
            h -= 360;
        }
        return h;
    }

    private static float calculateChroma(float j, float t) {
        return t * (float) Math.sqrt(j / 100.0);
    }

    /**
     * Log compression of colorfulness: m = 0 gives log(1) = 0, and the result grows only
     * logarithmically with m.
     */
    private static float calculateShade(float m) {
        return (float) Math.log(m * 0.0228f + 1.0f) * 43.85965f;
    }

}
