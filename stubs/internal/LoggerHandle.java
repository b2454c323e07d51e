// Stands in for the Play services Clearcut logger handle: whether it logs, and its event builder.
package internal;

import android.os.RemoteException;

public final class LoggerHandle {
    public boolean enabled;
    public EventLogger logger;

    public interface EventLogger {
        void setPayload(byte[] payload);

        void setFormat(int format);

        void setEventCode(int code);

        void complete();

        void dispatch() throws RemoteException;
    }
}
