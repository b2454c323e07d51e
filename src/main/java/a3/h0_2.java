/*
 * Maps a list of URIs by appending the signal string given to a() as a "nas" query parameter to
 * each URI the owner's o4 accepts. Other URIs pass unchanged, in order, as do all of them when the
 * signal is null or empty.
 */
package a3;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.crypto.no1;

public final class h0_2 implements no1 {
    public final e_2 a;
    public final List b;

    public h0_2(e_2 owner, List uris) {
        this.a = owner;
        this.b = uris;
    }

    @Override // app.crypto.no1
    public final Object a(Object obj) {
        e_2 owner = this.a;
        List<Uri> uris = this.b;
        String signal = (String) obj;
        Objects.requireNonNull(owner);
        ArrayList arrayList = new ArrayList();
        for (Uri uri : uris) {
            if (owner.o4(uri) && !TextUtils.isEmpty(signal)) {
                uri = e_2.u4(uri, "nas", signal);
            }
            arrayList.add(uri);
        }
        return arrayList;
    }
}
