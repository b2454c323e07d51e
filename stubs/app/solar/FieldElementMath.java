// Stands in for Tink's Field25519: arithmetic mod p = 2^255 - 19 on ten limbs of 26, 25, 26, ... bits (RFC 7748).
package app.solar;

import java.math.BigInteger;

public final class FieldElementMath {
    /** Limb k starts at bit 8 * LIMB_OFFSETS[k] + LIMB_SHIFTS[k], that is ceil(25.5 * k). */
    public static final int[] LIMB_OFFSETS = { 0, 3, 6, 9, 12, 16, 19, 22, 25, 28 };
    public static final int[] LIMB_SHIFTS = { 0, 2, 3, 5, 6, 0, 1, 3, 4, 6 };
    /** Even limbs hold 26 bits, odd limbs 25. */
    public static final int[] LIMB_MASKS = { 0x3ffffff, 0x1ffffff };
    private static final BigInteger P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));

    public static void add(long[] out, long[] a, long[] b) {
        for (int i = 0; i < 10; i++) {
            out[i] = a[i] + b[i];
        }
    }

    public static void subtract(long[] out, long[] a, long[] b) {
        for (int i = 0; i < 10; i++) {
            out[i] = a[i] - b[i];
        }
    }

    /**
     * The 19 coefficients of a * b into out. Two odd limbs each sit half a bit above 25.5 * k, so
     * their product carries an extra factor 2.
     */
    public static void multiplyUnreduced(long[] out, long[] a, long[] b) {
        long[] t = new long[19];
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                t[i + j] += a[i] * b[j] * ((i & j & 1) + 1);
            }
        }
        System.arraycopy(t, 0, out, 0, 19);
    }

    /** Folds coefficients 10..18 into 0..8: limb k + 10 lies 255 bits above limb k, and 2^255 = 19 mod p. */
    public static void reduceDegree(long[] c) {
        for (int k = 18; k >= 10; k--) {
            c[k - 10] += 19 * c[k];
        }
    }

    /** Carries each of the ten limbs into the next so that all fit their width again; c needs 11 slots. */
    public static void reduceCoefficients(long[] c) {
        c[10] = 0;
        for (int i = 0; i < 10; i++) {
            int bits = 26 - (i & 1);
            // The shift floors, so each limb ends in 0 .. 2^bits - 1. Tink divides, which
            // truncates towards zero and can leave a limb negative. For example, a limb of -5 with
            // bits 26 gives carry -1 and limb 2^26 - 5 here, but carry 0 and limb -5 in Tink. Both
            // keep the same value mod p.
            long carry = c[i] >> bits;
            c[i] -= carry << bits;
            c[i + 1] += carry;
        }
        c[0] += 19 * c[10];
        c[10] = 0;
        long carry = c[0] >> 26;
        c[0] -= carry << 26;
        c[1] += carry;
    }

    /** out = a * b, reduced; out may be a or b and needs only ten slots. */
    public static void multiply(long[] out, long[] a, long[] b) {
        long[] t = new long[19];
        multiplyUnreduced(t, a, b);
        reduceDegree(t);
        reduceCoefficients(t);
        System.arraycopy(t, 0, out, 0, 10);
    }

    public static void square(long[] out, long[] a) {
        multiply(out, a, a);
    }

    /** The canonical 32-byte little-endian encoding of the value mod p. */
    public static byte[] toBytes(long[] limbs) {
        BigInteger v = BigInteger.ZERO;
        for (int k = 0; k < 10; k++) {
            v = v.add(BigInteger.valueOf(limbs[k]).shiftLeft(8 * LIMB_OFFSETS[k] + LIMB_SHIFTS[k]));
        }
        byte[] be = v.mod(P).toByteArray();
        byte[] out = new byte[32];
        for (int i = 0; i < 32 && i < be.length; i++) {
            out[i] = be[be.length - 1 - i];
        }
        return out;
    }
}
