package app.widget;

import android.os.PowerManager;

// Holds a shared wake lock
abstract public class WakeLockHolder {
    /**
     * Starts null and is shared by every user of this class.
     */
    public static PowerManager.WakeLock wakeLock = null;
}
