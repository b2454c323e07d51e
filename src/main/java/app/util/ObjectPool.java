/*
 * Depending on its constructor, this either keeps a fixed-capacity stack of reusable objects or
 * sends a built message to a logger once an async result arrives. In the first mode, `pool` is an
 * Object[] and `size` counts its filled slots. In the second, `pool` is a MessageBuilder and
 * `size` is the event code. acquire and release work only in stack mode, and flush only in builder
 * mode, because each casts `pool` to that mode's type.
 */
package app.util;

import android.os.RemoteException;
import android.util.Log;

import internal.LoggerHandle;
import internal.Message;
import internal.MessageBuilder;
import internal.MessageBuilderBase;
import tasks.AsyncResult;
import tasks.ResultContinuation;

import java.util.Objects;

public final class ObjectPool implements ResultContinuation {
    public final Object pool;
    public int size;

    public ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        // `size` starts at 0, so the pool is empty until release is called.
        this.pool = new Object[maxPoolSize];
    }

    public ObjectPool(MessageBuilder pool, int size) {
        this.pool = pool;
        this.size = size;
    }

    /**
     * Pops the most recently released object, LIFO, and clears its slot so the pool no longer
     * holds a reference to it; returns null when the pool is empty.
     */
    public final Object acquire() {
        int i = this.size;
        if (i <= 0) {
            return null;
        }
        this.size = i - 1;
        Object[] objects = (Object[]) this.pool;
        Object instance = objects[i - 1];
        objects[i - 1] = null;
        return instance;
    }

    public final boolean release(Object instance) {
        // Checks whether the instance is already in the pool.
        boolean inPool = false;
        // Compares by identity, not equals(), over the filled slots only.
        for (int i = 0; i < this.size; i++) {
            if (((Object[]) this.pool)[i] == instance) {
                inPool = true;
                break;
            }
        }
        if (inPool) {
            throw new IllegalStateException("Already in the pool!");
        }

        // When the array is full the instance is dropped and false is returned, e.g. a third
        // release into a pool of size 2.
        if (this.size < ((Object[]) this.pool).length) {
            ((Object[]) this.pool)[this.size] = instance;
            this.size++;
            return true;
        }

        return false;
    }

    @Override
    public final Object flush(AsyncResult data) {
        MessageBuilderBase builder = (MessageBuilder) this.pool;
        int eventCode = this.size;
        Boolean outcome;
        if (data.isSuccessful()) {
            LoggerHandle handle = (LoggerHandle) data.getResult();
            byte[] bytes = ((Message) builder.build()).toBytes();
            // The message bytes are built before this check, so a null handle throws only after
            // building.
            Objects.requireNonNull(handle);
            try {
                if (handle.enabled) {
                    handle.logger.setPayload(bytes);
                    handle.logger.setFormat(0);
                    handle.logger.setEventCode(eventCode);
                    handle.logger.complete();
                    handle.logger.dispatch();
                }
            } catch (RemoteException e) {
                Log.d("GASS", "Clearcut log failed", e);
            }
            // Returns TRUE whenever the async result succeeded, even if logging was disabled or
            // failed with a RemoteException.
            outcome = Boolean.TRUE;
        } else {
            outcome = Boolean.FALSE;
        }
        return outcome;
    }
}
