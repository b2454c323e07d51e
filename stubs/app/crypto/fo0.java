// Stand-in for an internal type of the ads SDK: the native ad renderer; compile only.
package app.crypto;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.concurrent.Executor;

public class fo0 {
    public static ImageView.ScaleType k;
    public Config c;
    public sn0 d;
    public Executor h;
    public lm i;
    public ImageSource j;
    public static void b(RelativeLayout.LayoutParams params, int position) {}
    public boolean c(ViewGroup container, boolean video) { return false; }
    public interface Config { boolean d(); boolean e(); }
    public interface ImageSource { tm a(); }
}
