// Stand-in for an internal type of the ads SDK: its bundle-to-JSON helper; compile only.
package s2;

import android.os.Bundle;
import org.json.JSONException;

public final class p_2 {
    public static Holder f;
    public static class Holder { public Json a; }
    public interface Json { Object i(Bundle bundle) throws JSONException; }
}
