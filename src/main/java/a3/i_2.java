/*
 * Supplier picked by kind tag: tag 0 maps an h_2 format string to an sg constant, tag 1 makes a
 * new gi per call, and other tags return an hk0's field e.
 */
package a3;

import app.crypto.gi;
import app.crypto.hk0;
import app.crypto.pd2;
import app.crypto.sg;

public final class i_2 implements pd2 {
    public final int a;
    public final Object b;

    public i_2(Object source, int kind) {
        this.a = kind;
        this.b = source;
    }

    @Override // app.crypto.pd2
    public final Object b() {
        switch (this.a) {
            case 0:
                String format = ((h_2) this.b).a;
                // Matching is exact and case-sensitive, so "banner" yields
                // AD_INITIATER_UNSPECIFIED; a null string makes the switch throw
                // NullPointerException.
                switch (format) {
                    case "INTERSTITIAL":
                        return sg.INTERSTITIAL;
                    case "REWARDED":
                        return sg.REWARD_BASED_VIDEO_AD;
                    case "BANNER":
                        return sg.BANNER;
                    case "NATIVE":
                        return sg.AD_LOADER;
                    default:
                        return sg.AD_INITIATER_UNSPECIFIED;
                }
            case 1:
                return new gi();
            default:
                return ((hk0) this.b).e;
        }
    }
}
