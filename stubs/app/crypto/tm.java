// Stand-in for an internal type of the ads SDK: an image source; compile only.
package app.crypto;

import android.os.RemoteException;

public interface tm {
    r3.a_2 g() throws RemoteException;
}
