// Stands in for Tink's Curve25519 helpers (RFC 7748): small-order public keys and a constant-time swap.
package app.crypto;

public final class X25519Support {
    /**
     * u-coordinates (little-endian, bit 255 clear) whose points have order 1, 2, 4 or 8, and the
     * non-canonical encodings p - 1, p and p + 1: u = 0, 1, the two order-8 points, 2^255 - 20,
     * 2^255 - 19 and 2^255 - 18.
     */
    public static final byte[][] BANNED_PUBLIC_KEYS = {
            bytes("0000000000000000000000000000000000000000000000000000000000000000"),
            bytes("0100000000000000000000000000000000000000000000000000000000000000"),
            bytes("e0eb7a7c3b41b8ae1656e3faf19fc46ada098deb9c32b1fd866205165f49b800"),
            bytes("5f9c95bca3508c24b1d0b1559c83ef5b04445cc4581c8e86d8224eddd09f1157"),
            bytes("ecffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff7f"),
            bytes("edffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff7f"),
            bytes("eeffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff7f") };

    /** Swaps the ten limbs of a and b when bit is 1 and leaves them when it is 0, without branching. */
    public static void conditionalSwap(long[] a, long[] b, int bit) {
        long mask = -bit;
        for (int i = 0; i < 10; i++) {
            long x = mask & (a[i] ^ b[i]);
            a[i] ^= x;
            b[i] ^= x;
        }
    }

    private static byte[] bytes(String hex) {
        byte[] out = new byte[32];
        for (int i = 0; i < 32; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
