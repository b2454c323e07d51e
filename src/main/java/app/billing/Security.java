/*
 * Checks purchase signatures against an RSA public key built once in the static initializer.
 * generatePublicKey turns a Base64 X.509 key string into a PublicKey, and verifySignature checks a
 * Base64 signature over the signed data with SHA1withRSA. processPurchases calls them in that
 * order for each purchase in state 1. Bad input ends as false or as IOException; only a missing
 * algorithm raises RuntimeException.
 */
package app.billing;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import vm.worldclockanalogwidget.WidgetPrefs;

/**
 * Security-related methods for checking purchase signatures on the device.
 */
public final class Security {
  private static final String TAG = "Alex billing /Security";

  /**
   * Set once by the static initializer and read by processPurchases as the encoded key.
   */
  public static final String publicKey;

  // Decodes the encoded public key when the class is loaded.
  static {
    boolean ignored = WidgetPrefs.initialized;
    byte[] keyBytes = "koja.jos.budala.ovo.desifruje?".getBytes();
    String decoded = "";
    int i = 0;
    // i walks the constant's characters while j cycles through keyBytes, restarting at 0 after
    // each pass; together they produce exactly 392 characters.
    while (i < 392) {
      for (int j = 0; j < keyBytes.length; j++) {
        // + binds tighter than ^, so each character is XORed with keyBytes[j] + 252, and the int
        // result is cast back to char.
        decoded = decoded + (char) ("\u012a\u0122\u012f\u011f\u0163\u010c\u012a\u0121\u0168\u0139\u011a\u0111\u0135\u0103\u0134\u016d\u0152\u0105\u015b\u0168\u0121\u0130\u012a\u0123\u0123\u012f\u013e\u0125\u0120\u016a\u015f\u012a\u012b\u0114\u0163\u0124\u0128\u0108\u0161\u011d\u0130\u0131\u0118\u0129\u0130\u016d\u015b\u0118\u015e\u0170\u0119\u014e\u015b\u010e\u0116\u010f\u0120\u0132\u0110\u010f\u0117\u011a\u0135\u0119\u0147\u012f\u012e\u015e\u011d\u013f\u0128\u0126\u0127\u012c\u0168\u017e\u0131\u0100\u0159\u014d\u0119\u0134\u013d\u0101\u015a\u0129\u011c\u0124\u0127\u0152\u0103\u0153\u0110\u011e\u0166\u0156\u012a\u010b\u014c\u0119\u0116\u013a\u0134\u012e\u0107\u0159\u010c\u0102\u0106\u0168\u0119\u0103\u0106\u0136\u0112\u0101\u011f\u0103\u0106\u010a\u0108\u0159\u014d\u0118\u0170\u0103\u015c\u010c\u0168\u012b\u013f\u0122\u012e\u010c\u0115\u0165\u0100\u0133\u0106\u0165\u0137\u0119\u011c\u0108\u011b\u0136\u011a\u010c\u012c\u015e\u0124\u0119\u0124\u0113\u0158\u0150\u0128\u0140\u011c\u0166\u0117\u0107\u0111\u0122\u0168\u017f\u0132\u0116\u013b\u0145\u012b\u0114\u0127\u0116\u0115\u013c\u0149\u0100\u0103\u014f\u012d\u0152\u0120\u0118\u0143\u0155\u015f\u013f\u011f\u0169\u0119\u010a\u010e\u012d\u016b\u011f\u0106\u011c\u0123\u014c\u0116\u0135\u015f\u015d\u0154\u0138\u0134\u014d\u0126\u0171\u0130\u0138\u0113\u0169\u011f\u012b\u0131\u0120\u016e\u0167\u0141\u0137\u013a\u010c\u0135\u017f\u0158\u0147\u0122\u015e\u0133\u0114\u015a\u0122\u0137\u0138\u0109\u0149\u0102\u017c\u011d\u011d\u0100\u0169\u0112\u012b\u0139\u011c\u015f\u011f\u0147\u0157\u0105\u0118\u012b\u0112\u0121\u0105\u0125\u0145\u0134\u0114\u0144\u0150\u0114\u0119\u0127\u015f\u014a\u0153\u0108\u0129\u0108\u0124\u014b\u0120\u0120\u010a\u0148\u012a\u0121\u0158\u010f\u010b\u0138\u015b\u011d\u0140\u013f\u0179\u010e\u0130\u0121\u0108\u010f\u0141\u0147\u0153\u0105\u0172\u0116\u0108\u0121\u0110\u0144\u0105\u013e\u015c\u0140\u016f\u0121\u0128\u012b\u0106\u0134\u011c\u0111\u013f\u0118\u017e\u0110\u0120\u0124\u0109\u010f\u0103\u0117\u011f\u012a\u017e\u012b\u0111\u0102\u0119\u0112\u013c\u011f\u0122\u011e\u0139\u0138\u012c\u016f\u0130\u012f\u0112\u011d\u010a\u0158\u0152\u012a\u0107\u0123\u0134\u0124\u013e\u0113\u015e\u0153\u0103\u015f\u0133\u010d\u010a\u0146\u0135\u011d\u0102\u016c\u0116\u0121\u0126\u0116\u0120\u011f\u0142\u012f\u013e\u011a\u0146\u0158\u0114\u015c\u0112\u012d\u013f\u0138\u0122\u0120\u016a\u0126\u0129"
            .charAt(i) ^ keyBytes[j] + 252);
        // Stops partway through a pass once all 392 characters are produced; the while condition
        // then ends the outer loop.
        if (++i == 392) {
          break;
        }
      }
    }
    publicKey = decoded;
  }

  /** Verifies that the data was signed with the given signature.
   * @param publicKey the public key associated with the developer account
   * @param signedData the signed JSON string (signed, not encrypted)
   * @param signature the signature for the data, signed with the private key
   * @return true if valid otherwise false
   */
  public static Boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
    byte[] signatureBytes;
    try {
      // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is reported as
      // false.
      signatureBytes = Base64.decode(signature, Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      Log.w(TAG, "Base64 decoding failed.");
      return false;
    }
    try {
      // SHA1withRSA must match the algorithm used for signing. NoSuchAlgorithmException is
      // rethrown unchecked because there is no fallback.
      Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
      signatureAlgorithm.initVerify(publicKey);
      // getBytes uses the platform default charset, so the signed data must encode to exactly the
      // bytes that were signed.
      signatureAlgorithm.update(signedData.getBytes());
      if (!signatureAlgorithm.verify(signatureBytes)) {
        Log.w(TAG, "Signature verification failed...");
        return false;
      }
      return true;
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } catch (InvalidKeyException e) {
      // Key and signature errors are logged and end in false at the bottom.
      Log.e(TAG, "Invalid key specification.");
    } catch (SignatureException e) {
      Log.e(TAG, "Signature exception.");
    }
    return false;
  }

  public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
    try {
      // An IllegalArgumentException from malformed Base64 is not caught here and passes to the
      // caller.
      byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
      KeyFactory mKeyFactory = KeyFactory.getInstance("RSA");
      // X509EncodedKeySpec expects the DER SubjectPublicKeyInfo encoding of the key.
      return mKeyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    } catch (NoSuchAlgorithmException e) {
      // "RSA" is guaranteed to be available.
      throw new RuntimeException(e);
    } catch (InvalidKeySpecException e) {
      String msg = "Invalid key specification: " + e;
      Log.w(TAG, msg);
      // Rethrown as IOException, which processPurchases catches and treats as a failed
      // verification.
      throw new IOException(msg);
    }
  }
}
