// Stand-in for an internal type of the ads SDK: the ad response parser; compile only.
package a3;

import android.util.JsonReader;

public class p_2 {
    public String b;
    public p_2(JsonReader reader) {}
}
