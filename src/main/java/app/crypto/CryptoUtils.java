/*
 * Gathers static helpers and an object that serves several factory and callback interfaces. The
 * largest part is X25519 key agreement: computeSharedSecret clamps the scalar, runs a Montgomery
 * ladder over FieldElementMath limbs, inverts the projective Z and checks the result against the
 * curve equation, and derivePublicKey and generatePrivateKey feed it. detectAbi works out the
 * device's native ABI, first from the ELF header of a bundled .so and then from system properties,
 * reporting through the EventReporter with logAbiDetails. The rest are small list, index,
 * equality, FIPS and cipher helpers, with shared instances and attribute id arrays built once in
 * the static initializer.
 */
package app.crypto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import app.collections.ImmutableEmptyList;
import app.encoding.HexFormatter;
import app.solar.FieldElementMath;
import app.solar.FlagCollection;
import app.solar.FlagCollections;
import app.solar.ValueSource;
import app.util3.FeatureFlagState;
import vm.worldclockanalogwidget.light.R;

public class CryptoUtils implements InstanceFactory, ValueSource, EngineFactory, ElementCallback
{
    public static final CryptoUtils DEFAULT_INSTANCE;
    public static final int[] TRANSITION_ATTRS;
    public static final int[] ID_DRAWABLE_ATTRS;
    public static final int[] TRANSITION_ITEM_ATTRS;
    public static final IndexedFactory FIRST_FACTORY;
    public static final CryptoUtils SECOND_INSTANCE;
    public static final ModeFactory SECOND_FACTORY;
    public static final IndexedFactory THIRD_FACTORY;
    public static final VariantFactory FOURTH_FACTORY;
    public static final SelectorFactory FIFTH_FACTORY;
    public static final int[] RECYCLER_VIEW_ATTRS;
    
    static {
        // DEFAULT_INSTANCE and SECOND_INSTANCE are two distinct objects, so a reference comparison
        // tells them apart even though the class declares no instance fields.
        DEFAULT_INSTANCE = new CryptoUtils();
        TRANSITION_ATTRS = new int[] { android.R.attr.dither, android.R.attr.visible, android.R.attr.variablePadding,
                android.R.attr.constantSize, android.R.attr.enterFadeDuration, android.R.attr.exitFadeDuration };
        ID_DRAWABLE_ATTRS = new int[] { android.R.attr.id, android.R.attr.drawable };
        TRANSITION_ITEM_ATTRS = new int[] { android.R.attr.drawable, android.R.attr.toId, android.R.attr.fromId,
                android.R.attr.reversible };
        FIRST_FACTORY = new IndexedFactory(0);
        SECOND_INSTANCE = new CryptoUtils();
        SECOND_FACTORY = new ModeFactory(0);
        THIRD_FACTORY = new IndexedFactory(2);
        FOURTH_FACTORY = new VariantFactory(3);
        FIFTH_FACTORY = new SelectorFactory(2);
        RECYCLER_VIEW_ATTRS = new int[] { android.R.attr.orientation, android.R.attr.descendantFocusability,
                R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable,
                R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable,
                R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount,
                R.attr.stackFromEnd };
    }
    
    public CryptoUtils() {
    }
    
    /**
     * The int argument is ignored, so this builds the same object as the no-argument constructor.
     */
    public CryptoUtils(final int i) {
    }
    
    /**
     * A list of size 0 becomes the shared ImmutableEmptyList.INSTANCE and a list of size 1 becomes
     * a new singletonList holding the same element. A list of two or more comes back as the very
     * object passed in, so later changes through either reference are seen by both.
     */
    public static final List toUnmodifiableList(List list) {
        final int size = list.size();
        if (size != 0) {
            if (size == 1) {
                list = Collections.singletonList(list.get(0));
                NullChecks.checkValueNotNull(list, "singletonList(element)");
            }
        }
        else {
            list = ImmutableEmptyList.INSTANCE;
        }
        return list;
    }
    
    /**
     * With n equal to 1 the answer is just whether FIPS mode is not required. For any other n the
     * answer is true unless FIPS is required, in which case Conscrypt's isBoringSslFIPSBuild,
     * reached by reflection, decides. For example, n = 2 with FIPS required and Conscrypt absent
     * gives false.
     */
    public static boolean isFipsAvailable(final int n) {
        if (n - 1 == 0) {
            return !FipsMode.isRequired();
        }
        if (FipsMode.isRequired()) {
            Boolean isFipsBuild;
            try {
                isFipsBuild = (Boolean)Class.forName("org.conscrypt.Conscrypt").getMethod("isBoringSslFIPSBuild", new Class[0]).invoke(null, new Object[0]);
            }
            catch (Exception ex) {
                FipsMode.LOGGER.logp(Level.INFO, "com.google.crypto.tink.config.internal.TinkFipsUtil", "checkConscryptIsAvailableAndUsesFipsBoringSsl", "Conscrypt is not available or does not support checking for FIPS build.");
                isFipsBuild = Boolean.FALSE;
            }
            if (!isFipsBuild) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Multiplies the u-coordinate in publicKey by the clamped privateKey and returns the 32-byte
     * encoding of the resulting u. An input of the wrong length throws InvalidKeyException before
     * any arithmetic, and neither input array is changed because both are copied first.
     */
    public static byte[] computeSharedSecret(final byte[] privateKey, final byte[] publicKey) throws InvalidKeyException {
        if (privateKey.length != 32) {
            throw new InvalidKeyException("Private key must have 32 bytes.");
        }
        int bitIndex = 0;
        final long[] result = new long[11];
        // Clamping works on a copy. Clearing the low three bits of byte 0 makes the scalar a
        // multiple of 8, and byte 31 loses bit 7 and gains bit 6: for example, 0x0F in byte 0
        // becomes 0x08, and 0x00 in byte 31 becomes 0x40.
        final byte[] clampedKey = Arrays.copyOf(privateKey, 32);
        clampedKey[0] &= (byte)248;
        clampedKey[31] = (byte)(((byte)(clampedKey[31] & 127) & 127) | 64);
        if (publicKey.length != 32) {
            throw new InvalidKeyException("Public key length is not 32-byte");
        }
        final byte[] publicKeyCopy = Arrays.copyOf(publicKey, 32);
        // Bit 255 of the u-coordinate is dropped, so two inputs that differ only in that bit
        // unpack the same way and compare against the banned list the same way.
        publicKeyCopy[31] &= (byte)127;
        int j = 0;
        // The loop reads entries 0 to 6 of X25519Support.BANNED_PUBLIC_KEYS, and
        // MessageDigest.isEqual compares each whole array rather than stopping at the first
        // differing byte.
        while (j < 7) {
            if (MessageDigest.isEqual(X25519Support.BANNED_PUBLIC_KEYS[j], publicKeyCopy)) {
                throw new InvalidKeyException("Banned public key: " + HexFormatter.toHex(X25519Support.BANNED_PUBLIC_KEYS[j]));
            }
            ++j;
        }
        // Unpack the public u-coordinate into ten limbs
        final long[] pointU = new long[10];
        for (int k = 0; k < 10; ++k) {
            // Each limb is built from four bytes read little-endian starting at LIMB_OFFSETS[k].
            // The value is shifted right by LIMB_SHIFTS[k] and cut with one of two masks chosen by
            // the limb's parity.
            final int n = FieldElementMath.LIMB_OFFSETS[k];
            pointU[k] = ((((long)(publicKeyCopy[n + 1] & 255) << 8 | ((long)publicKeyCopy[n] & 255L) | (long)(publicKeyCopy[n + 2] & 255) << 16 | (long)(publicKeyCopy[n + 3] & 255) << 24) >> FieldElementMath.LIMB_SHIFTS[k] & FieldElementMath.LIMB_MASKS[k & 0x1]));
        }
        // Working arrays hold 19 coefficients because the product of two 10-limb elements has that
        // many before reduceDegree folds it back. x2/z2 start as the projective point (1 : 0) and
        // x3/z3 as (u : 1), and the next* arrays are the output buffers of each step.
        long[] x3 = new long[19];
        long[] z3 = new long[19];
        z3[0] = 1L;
        long[] x2 = new long[19];
        x2[0] = 1L;
        long[] z2 = new long[19];
        long[] nextX3 = new long[19];
        long[] nextZ3 = new long[19];
        nextZ3[0] = 1L;
        long[] nextX2 = new long[19];
        long[] nextZ2 = new long[19];
        nextZ2[0] = 1L;
        System.arraycopy(pointU, 0, x3, 0, 10);
        // Montgomery ladder over the scalar bits, most significant first
        int byteIndex = 0;
        while (byteIndex < 32) {
            // byteIndex 0 reads byte 31, and bits are taken from 7 down to 0, so the 256 steps
            // visit the scalar from bit 255 down to bit 0.
            final int scalarByte = clampedKey[32 - byteIndex - 1] & 0xFF;
            while (bitIndex < 8) {
                final int bit = scalarByte >> 7 - bitIndex & 0x1;
                // Swapping on the bit before the step, and swapping the outputs again after it,
                // picks which point is doubled and which is added to without branching on the bit.
                X25519Support.conditionalSwap(x2, x3, bit);
                X25519Support.conditionalSwap(z2, z3, bit);
                final long[] origX2 = Arrays.copyOf(x2, 10);
                final long[] scaledZz = new long[19];
                final long[] xSquared = new long[19];
                final long[] zSquared = new long[19];
                final long[] xProduct = new long[19];
                final long[] zProduct = new long[19];
                final long[] zProductSquared = new long[19];
                final long[] xProductSquared = new long[19];
                // x2 and z2 become x2+z2 and x2−z2, with origX2 keeping the old x2 for the
                // subtraction, and x3 and z3 change the same way. These sums and differences feed
                // both the addition and the doubling formulas.
                FieldElementMath.add(x2, x2, z2);
                FieldElementMath.subtract(z2, origX2, z2);
                final long[] origX3 = Arrays.copyOf(x3, 10);
                FieldElementMath.add(x3, x3, z3);
                FieldElementMath.subtract(z3, origX3, z3);
                FieldElementMath.multiplyUnreduced(xProduct, x3, z2);
                FieldElementMath.multiplyUnreduced(zProduct, x2, z3);
                FieldElementMath.reduceDegree(xProduct);
                FieldElementMath.reduceCoefficients(xProduct);
                FieldElementMath.reduceDegree(zProduct);
                FieldElementMath.reduceCoefficients(zProduct);
                final long[] previousX3 = x3;
                // xProduct and zProduct hold (x3+z3)(x2−z2) and (x2+z2)(x3−z3). Their sum squared
                // gives the new x3, and their difference squared times u gives the new z3, which
                // is why pointU must stay fixed for the whole ladder.
                System.arraycopy(xProduct, 0, origX3, 0, 10);
                FieldElementMath.add(xProduct, xProduct, zProduct);
                FieldElementMath.subtract(zProduct, origX3, zProduct);
                FieldElementMath.square(xProductSquared, xProduct);
                FieldElementMath.square(zProductSquared, zProduct);
                FieldElementMath.multiplyUnreduced(zProduct, zProductSquared, pointU);
                FieldElementMath.reduceDegree(zProduct);
                FieldElementMath.reduceCoefficients(zProduct);
                System.arraycopy(xProductSquared, 0, nextX3, 0, 10);
                System.arraycopy(zProduct, 0, nextZ3, 0, 10);
                // For doubling, take xSquared = (x2+z2)^2, zSquared = (x2−z2)^2 and E = xSquared −
                // zSquared. The new x2 is xSquared·zSquared, and the new z2 is E·(xSquared +
                // 121665·E).
                FieldElementMath.square(xSquared, x2);
                FieldElementMath.square(zSquared, z2);
                FieldElementMath.multiplyUnreduced(nextX2, xSquared, zSquared);
                FieldElementMath.reduceDegree(nextX2);
                FieldElementMath.reduceCoefficients(nextX2);
                FieldElementMath.subtract(zSquared, xSquared, zSquared);
                Arrays.fill(scaledZz, 10, 18, 0L);
                for (int index = 0; index < 10; ++index) {
                    // 121665 is (486662 − 2) / 4, tying the doubling to the same curve coefficient
                    // used in the final check.
                    scaledZz[index] = zSquared[index] * 121665L;
                }
                FieldElementMath.reduceCoefficients(scaledZz);
                FieldElementMath.add(scaledZz, scaledZz, xSquared);
                final long[] previousNextZ2 = nextZ2;
                FieldElementMath.multiplyUnreduced(previousNextZ2, zSquared, scaledZz);
                FieldElementMath.reduceDegree(previousNextZ2);
                FieldElementMath.reduceCoefficients(previousNextZ2);
                X25519Support.conditionalSwap(nextX2, nextX3, bit);
                X25519Support.conditionalSwap(previousNextZ2, nextZ3, bit);
                ++bitIndex;
                // References are rotated instead of copied: the just-computed buffers become the
                // current points, and the old current arrays become the next step's outputs, so
                // the eight coordinate arrays are reused across all 256 steps.
                x3 = nextX3;
                nextX3 = previousX3;
                final long[] previousNextZ3 = nextZ3;
                nextZ3 = z3;
                z3 = previousNextZ3;
                final long[] previousNextX2 = nextX2;
                nextX2 = x2;
                x2 = previousNextX2;
                nextZ2 = z2;
                z2 = previousNextZ2;
            }
            ++byteIndex;
            // bitIndex is declared outside both loops, so it must be reset here or every byte
            // after the first would skip its bits.
            bitIndex = 0;
        }
        // Invert z2 by raising it to p - 2; each zPow2ToN holds z2^(2^N - 1)
        final long[] zInverse = new long[10];
        final long[] zPow2 = new long[10];
        final long[] zPow9 = new long[10];
        final long[] zPow11 = new long[10];
        final long[] zPow2To5 = new long[10];
        final long[] zPow2To10 = new long[10];
        final long[] zPow2To20 = new long[10];
        final long[] zPow2To50 = new long[10];
        final long[] zPow2To100 = new long[10];
        final long[] t0 = new long[10];
        final long[] t1 = new long[10];
        // Worked exponents: squaring z^2 twice gives z^8, times z gives z^9, and times z^2 gives
        // z^11. Then z^11 squared is z^22, and times z^9 gives z^31 = z^(2^5 − 1).
        FieldElementMath.square(zPow2, z2);
        FieldElementMath.square(t1, zPow2);
        FieldElementMath.square(t0, t1);
        FieldElementMath.multiply(zPow9, t0, z2);
        FieldElementMath.multiply(zPow11, zPow9, zPow2);
        FieldElementMath.square(t0, zPow11);
        FieldElementMath.multiply(zPow2To5, t0, zPow9);
        FieldElementMath.square(t0, zPow2To5);
        FieldElementMath.square(t1, t0);
        FieldElementMath.square(t0, t1);
        FieldElementMath.square(t1, t0);
        FieldElementMath.square(t0, t1);
        FieldElementMath.multiply(zPow2To10, t0, zPow2To5);
        // Each block squares a z^(2^n − 1) value n times and multiplies by a stored power. Here 10
        // squarings (two, plus four loop rounds of two) of z^(2^10 − 1), times itself, give
        // z^(2^20 − 1).
        FieldElementMath.square(t0, zPow2To10);
        FieldElementMath.square(t1, t0);
        for (int round = 2; round < 10; round += 2) {
            FieldElementMath.square(t0, t1);
            FieldElementMath.square(t1, t0);
        }
        FieldElementMath.multiply(zPow2To20, t1, zPow2To10);
        FieldElementMath.square(t0, zPow2To20);
        FieldElementMath.square(t1, t0);
        for (int round = 2; round < 20; round += 2) {
            FieldElementMath.square(t0, t1);
            FieldElementMath.square(t1, t0);
        }
        // t0 becomes z^(2^40 − 1), and ten more squarings times z^(2^10 − 1) then give z^(2^50 −
        // 1).
        FieldElementMath.multiply(t0, t1, zPow2To20);
        FieldElementMath.square(t1, t0);
        FieldElementMath.square(t0, t1);
        for (int round = 2; round < 10; round += 2) {
            FieldElementMath.square(t1, t0);
            FieldElementMath.square(t0, t1);
        }
        FieldElementMath.multiply(zPow2To50, t0, zPow2To10);
        FieldElementMath.square(t0, zPow2To50);
        FieldElementMath.square(t1, t0);
        for (int round = 2; round < 50; round += 2) {
            FieldElementMath.square(t0, t1);
            FieldElementMath.square(t1, t0);
        }
        // The same pattern continues: 50 squarings give z^(2^100 − 1), then 100 give z^(2^200 −
        // 1), then 50 give z^(2^250 − 1) in t0.
        FieldElementMath.multiply(zPow2To100, t1, zPow2To50);
        FieldElementMath.square(t1, zPow2To100);
        FieldElementMath.square(t0, t1);
        for (int round = 2; round < 100; round += 2) {
            FieldElementMath.square(t1, t0);
            FieldElementMath.square(t0, t1);
        }
        FieldElementMath.multiply(t1, t0, zPow2To100);
        FieldElementMath.square(t0, t1);
        FieldElementMath.square(t1, t0);
        for (int round = 2; round < 50; round += 2) {
            FieldElementMath.square(t0, t1);
            FieldElementMath.square(t1, t0);
        }
        FieldElementMath.multiply(t0, t1, zPow2To50);
        // Five squarings of z^(2^250 − 1) give z^(2^255 − 32), and multiplying by z^11 gives
        // z^(2^255 − 21). That is z^(p − 2) with p = 2^255 − 19, the inverse of z2.
        FieldElementMath.square(t1, t0);
        FieldElementMath.square(t0, t1);
        FieldElementMath.square(t1, t0);
        FieldElementMath.square(t0, t1);
        FieldElementMath.square(t1, t0);
        FieldElementMath.multiply(zInverse, t1, zPow11);
        // result is x2/z2 in affine form; if z2 is zero, its power is zero and so is the result.
        FieldElementMath.multiply(result, x2, zInverse);
        // Check the ladder result against the curve equation before returning it
        final long[] uTimesX = new long[10];
        final long[] uPlusX = new long[10];
        final long[] lhs = new long[11];
        final long[] rhs = new long[11];
        final long[] scratch = new long[11];
        // The check combines the ladder's other point x3/z3 with u and the result. It compares
        // both sides as byte encodings rather than limb arrays, so equal field values held in
        // different limb forms still match.
        FieldElementMath.multiply(uTimesX, pointU, result);
        FieldElementMath.add(uPlusX, pointU, result);
        final long[] curveA = new long[10];
        // 486662 is the Curve25519 Montgomery coefficient A.
        curveA[0] = 486662L;
        FieldElementMath.add(rhs, uPlusX, curveA);
        FieldElementMath.multiply(rhs, rhs, z3);
        FieldElementMath.add(rhs, rhs, x3);
        FieldElementMath.multiply(rhs, rhs, uTimesX);
        FieldElementMath.multiply(rhs, rhs, x3);
        for (int index = 0; index < 10; ++index) {
            // Multiplying each limb by 4 and then calling reduceCoefficients gives 4 times the
            // product without a full field multiplication.
            lhs[index] = rhs[index] * 4L;
        }
        FieldElementMath.reduceCoefficients(lhs);
        FieldElementMath.multiply(rhs, uTimesX, z3);
        FieldElementMath.subtract(rhs, rhs, z3);
        FieldElementMath.multiply(scratch, uPlusX, x3);
        FieldElementMath.add(rhs, rhs, scratch);
        FieldElementMath.square(rhs, rhs);
        // A mismatch throws IllegalStateException carrying the hex of the public key, not
        // InvalidKeyException.
        if (!MessageDigest.isEqual(FieldElementMath.toBytes(lhs), FieldElementMath.toBytes(rhs))) {
            throw new IllegalStateException("Arithmetic error in curve multiplication with the public key: " + HexFormatter.toHex(publicKey));
        }
        return FieldElementMath.toBytes(result);
    }
    
    /**
     * Returns 5 for x86, 3 for 32-bit ARM, 7 for x86_64, 6 for arm64 and 1 for unsupported, and
     * reports the chosen name as event 5018. The value 1000 means "not decided" and survives only
     * when dataDir/lib is missing or holds no .so; only then are system properties consulted. Once
     * a .so is found, its header alone decides, and an unknown machine, a short read or an
     * IOException ends at 1.
     */
    public static final int detectAbi(final Context context, final EventReporter reporter) {
        final File file = new File(new File(context.getApplicationInfo().dataDir), "lib");
        int i = 1000;
        detection: {
            if (!file.exists()) {
                reporter.logEvent(5017, "No lib/");
            }
            else {
                // Flag 2 is Pattern.CASE_INSENSITIVE, so names ending in .SO also match. Only
                // soFiles[0] is examined, and listFiles returns files in no fixed order.
                final File[] soFiles = file.listFiles(new PatternFileFilter(Pattern.compile(".*\\.so$", 2)));
                if (soFiles == null || soFiles.length == 0) {
                    reporter.logEvent(5017, "No .so");
                }
                else {
                    try (final FileInputStream fileInputStream = new FileInputStream(soFiles[0])) {
                        final byte[] header = new byte[20];
                        // A read shorter than 20 bytes skips both the machine check and the log,
                        // leaving the result at 1.
                        if (fileInputStream.read(header) == 20) {
                            final byte[] machineBytes = { 0, 0 };
                            // Little-endian ELF: e_machine is stored in bytes 18 and 19
                            if (header[5] != 2) {
                                // header[5] is EI_DATA, and 2 marks big-endian, which skips
                                // decoding and goes to logAbiDetails. Bytes 19 and 18 are stored
                                // in reverse because ByteBuffer reads big-endian: bytes 18 = 0x3E
                                // and 19 = 0x00 become {0x00, 0x3E}, which is 62.
                                machineBytes[0] = header[19];
                                machineBytes[1] = header[18];
                                final short machine = ByteBuffer.wrap(machineBytes).getShort();
                                // These are ELF e_machine values: 3 is x86, 40 ARM, 62 x86_64 and
                                // 183 AArch64.
                                if (machine == 3) {
                                    i = 5;
                                    break detection;
                                }
                                if (machine == 40) {
                                    i = 3;
                                    break detection;
                                }
                                if (machine == 62) {
                                    i = 7;
                                    break detection;
                                }
                                if (machine == 183) {
                                    i = 6;
                                    break detection;
                                }
                            }
                            logAbiDetails(header, null, reporter);
                        }
                    }
                    catch (IOException ex) {
                        logAbiDetails(null, ex.toString(), reporter);
                    }
                    i = 1;
                }
            }
        }
        if (i == 1000) {
            // os.arch is taken as is only when it is one of these two names. Otherwise the first
            // SUPPORTED_ABIS entry is used, and if that field is missing, inaccessible, null or
            // empty, Build.CPU_ABI and then CPU_ABI2 are tried.
            final HashSet<String> knownArchitectures = new HashSet<>(Arrays.asList("i686", "armv71"));
            final String property = System.getProperty("os.arch");
            String arch = property;
            if (TextUtils.isEmpty(property) || !knownArchitectures.contains(property)) {
                lookup: {
                    try {
                        final String[] abis = (String[])Build.class.getField("SUPPORTED_ABIS").get(null);
                        if (abis != null && abis.length > 0) {
                            arch = abis[0];
                            break lookup;
                        }
                    }
                    catch (NoSuchFieldException ex) {
                        reporter.logException(2024, 0L, ex);
                    }
                    catch (IllegalAccessException ex) {
                        reporter.logException(2024, 0L, ex);
                    }
                    // CPU_ABI2 is used only when CPU_ABI is null. An empty CPU_ABI is kept and
                    // leads to the "Empty dev arch" case below.
                    if ((arch = Build.CPU_ABI) == null) {
                        arch = Build.CPU_ABI2;
                    }
                }
            }
            // Matching ignores case. A non-empty name matching none of the cases is passed to
            // logAbiDetails as the debug text before the result becomes 1.
            if (TextUtils.isEmpty(arch)) {
                logAbiDetails(null, "Empty dev arch", reporter);
                i = 1;
            }
            else if (arch.equalsIgnoreCase("i686") || arch.equalsIgnoreCase("x86")) {
                i = 5;
            }
            else if (arch.equalsIgnoreCase("x86_64")) {
                i = 7;
            }
            else if (arch.equalsIgnoreCase("arm64-v8a")) {
                i = 6;
            }
            else if (arch.equalsIgnoreCase("armeabi-v7a") || arch.equalsIgnoreCase("armv71")) {
                i = 3;
            }
            else {
                logAbiDetails(null, arch, reporter);
                i = 1;
            }
        }
        final String name;
        switch (i) {
            case 7: {
                name = "X86_64";
                break;
            }
            case 6: {
                name = "ARM64";
                break;
            }
            case 5: {
                name = "X86";
                break;
            }
            case 3: {
                name = "ARM7";
                break;
            }
            case 1: {
                name = "UNSUPPORTED";
                break;
            }
            default: {
                name = "null";
                break;
            }
        }
        reporter.logEvent(5018, name);
        return i;
    }
    
    /**
     * Builds one semicolon-separated report and sends it as event 4007. It holds os.arch, the
     * SUPPORTED_ABIS list when readable, and CPU_ABI and CPU_ABI2, followed by the ELF header
     * bytes and the debug text only when each is non-null.
     */
    public static final void logAbiDetails(final byte[] elfHeader, final String debugInfo, final EventReporter reporter) {
        final StringBuilder sb = new StringBuilder("os.arch:");
        sb.append(System.getProperty("os.arch"));
        sb.append(";");
        try {
            final String[] abis = (String[])Build.class.getField("SUPPORTED_ABIS").get(null);
            if (abis != null) {
                sb.append("supported_abis:");
                sb.append(Arrays.toString(abis));
                sb.append(";");
            }
        }
        catch (NoSuchFieldException | IllegalAccessException ex) {
            // The report is sent without the ABI list
        }
        sb.append("CPU_ABI:");
        sb.append(Build.CPU_ABI);
        sb.append(";CPU_ABI2:");
        sb.append(Build.CPU_ABI2);
        sb.append(";");
        if (elfHeader != null) {
            sb.append("ELF:");
            // Arrays.toString prints signed values, so a header byte 0xB7 appears as -73.
            sb.append(Arrays.toString(elfHeader));
            sb.append(";");
        }
        if (debugInfo != null) {
            sb.append("dbg:");
            sb.append(debugInfo);
            sb.append(";");
        }
        reporter.logEvent(4007, sb.toString());
    }
    
    @Override
    public Object obtainInstance() {
        final FlagCollection flags = FlagCollections.INSTANCE;
        return FeatureFlagState.SUPPLIER.get().value();
    }
    
    /**
     * Turns a stored enum number into a zero-based index by subtracting 2, so 2 gives 0 and 5
     * gives 3. The value 1 stands for an unknown value and is rejected with
     * IllegalArgumentException.
     */
    public static int enumValueToIndex(final int value) {
        if (value == 1) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value - 2;
    }
    
    /**
     * Identical references, including two nulls, are equal, and a null first argument with a
     * non-null second is not. Otherwise the first argument's equals decides, including when the
     * second argument is null.
     */
    public static boolean equalsNullSafe(final Object first, final Object second) {
        if (first != second) {
            if (first == null) {
                return false;
            }
            if (!first.equals(second)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Maps 0 through 5 to 2 through 7 (n + 2), so 3 gives 5; every other input, negative or above
     * 5, gives 0.
     */
    public static int mapToIndex(final int n) {
        if (n != 0) {
            if (n != 1) {
                if (n != 2) {
                    if (n != 3) {
                        if (n != 4) {
                            if (n != 5) {
                                return 0;
                            }
                            return 7;
                        }
                        else {
                            return 6;
                        }
                    }
                    else {
                        return 5;
                    }
                }
                else {
                    return 4;
                }
            }
            else {
                return 3;
            }
        }
        else {
            return 2;
        }
    }
    
    /**
     * Both loops run from high to low indexes, so a removal never shifts an index still to be
     * visited. Items after toIndex are removed only when the predicate matches, and every item
     * from toIndex down to fromIndex is removed. For example, with size 6, fromIndex 1 and toIndex
     * 2, indexes 5, 4 and 3 are tested, then 2 and 1 are removed. toIndex must be below the size
     * when fromIndex <= toIndex, or List.remove throws.
     */
    public static void removeIfInRange(final List list, final ItemPredicate predicate, int fromIndex, int toIndex) {
        int i = list.size();
        while (--i > toIndex) {
            if (predicate.matches(list.get(i))) {
                list.remove(i);
            }
        }
        for (; toIndex >= fromIndex; toIndex--) {
            list.remove(toIndex);
        }
    }
    
    /**
     * Takes 32 bytes from RandomBytes, sets the low three bits of byte 0, and in byte 31 clears
     * bit 6 and sets bit 7. computeSharedSecret clamps its own copy of any private key, so these
     * bits are overwritten there before the ladder runs.
     */
    public static byte[] generatePrivateKey() {
        final byte[] privateKey = RandomBytes.generate(32);
        privateKey[0] |= 0x7;
        privateKey[31] = (byte)((privateKey[31] & 0x3F) & 0x3F);
        privateKey[31] |= Byte.MIN_VALUE;
        return privateKey;
    }
    
    public static byte[] derivePublicKey(final byte[] privateKey) throws InvalidKeyException {
        if (privateKey.length != 32) {
            throw new InvalidKeyException("Private key must have 32 bytes.");
        }
        // The base point u = 9 is encoded as byte 9 followed by 31 zero bytes, matching the
        // little-endian unpacking in computeSharedSecret.
        final byte[] basePoint = new byte[32];
        basePoint[0] = 9;
        return computeSharedSecret(privateKey, basePoint);
    }
    
    @Override
    public Object getCipherInstance(final String transformation, final Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // With a null provider, Cipher.getInstance searches the installed providers in preference
        // order; otherwise only the given provider is asked.
        if (provider == null) {
            return Cipher.getInstance(transformation);
        }
        return Cipher.getInstance(transformation, provider);
    }
    
    /**
     * resource must be a Releasable; anything else throws ClassCastException.
     */
    @Override
    public void closeResource(final Object resource) {
        ((Releasable)resource).release();
    }
}
