/*
 * Callable that returns the owner's p4 result for the owner's q field and the z10's o, p, q and r
 * fields.
 */
package a3;

import java.util.concurrent.Callable;

import app.crypto.z10;

public final class i0_2 implements Callable {
    public final e_2 a;
    public final z10 b;

    public i0_2(e_2 owner, z10 params) {
        this.a = owner;
        this.b = params;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        e_2 owner = this.a;
        z10 params = this.b;
        return owner.p4(owner.q, params.o, params.p, params.q, params.r);
    }
}
