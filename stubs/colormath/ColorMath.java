// Stands in for the colour math helpers of androidx.core's CAM16 (CamUtils): sRGB linearisation and the RGB/XYZ/cone matrices.
package colormath;

/**
 * RGB_TO_XYZ differs slightly from androidx's sRGB-to-XYZ matrix, by up to about 0.0002 per entry.
 */
public final class ColorMath {
    /** Linear sRGB to XYZ (D65), from the sRGB primaries and white point chromaticities. */
    public static final float[][] RGB_TO_XYZ = {
            { 0.41239080f, 0.35758434f, 0.18048079f },
            { 0.21263901f, 0.71516868f, 0.07219232f },
            { 0.01933082f, 0.11919478f, 0.95053215f } };
    /** XYZ to CAM16 cone responses, the M16 matrix of CAM16 (Li et al., 2017). */
    public static final float[][] XYZ_TO_CONE = {
            { 0.401288f, 0.650173f, -0.051461f },
            { -0.250268f, 1.204414f, 0.045854f },
            { -0.002079f, 0.048952f, 0.953127f } };
    /** The inverse of XYZ_TO_CONE. */
    public static final float[][] CONE_TO_XYZ = {
            { 1.86206786f, -1.01125463f, 0.14918678f },
            { 0.38752654f, 0.62144744f, -0.00897399f },
            { -0.01584150f, -0.03412294f, 1.04996444f } };

    /** An 8-bit sRGB channel as linear light on a 0..100 scale. */
    public static float linearize(int channel) {
        float v = channel / 255.0f;
        return (v <= 0.04045f ? v / 12.92f : (float) Math.pow((v + 0.055f) / 1.055f, 2.4f)) * 100.0f;
    }
}
