// Stand-in for an internal type of the ads SDK: the measurement service; compile only.
package app.solar;

import android.os.RemoteException;

public interface x2_2 {
    void K3(j7 data) throws RemoteException;
}
