/*
 * Async step picked by kind tag. Tag 0 wraps a response stream in a p_2 parser over a JsonReader
 * and sets the request's Bundle, as JSON text, in the parser's field b. Other tags run a
 * JSONObject through an engine call named "AFMA_getAdDictionary", built from the kx0's e, f and d
 * and chained with its field a.
 */
package a3;

import android.os.Bundle;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.bw1;
import app.crypto.ct;
import app.crypto.eu1;
import app.crypto.gt;
import app.crypto.kx0;
import app.crypto.nu1;
import app.crypto.ut1;
import app.crypto.uy;

public final class m_2 implements ut1 {
    public final int a;
    public final Object b;

    public m_2(Object source, int kind) {
        this.a = kind;
        this.b = source;
    }

    @Override // app.crypto.ut1
    public final nu1 e(Object obj) throws IOException {
        String requestJson;
        switch (this.a) {
            case 0:
                uy request = (uy) this.b;
                InputStream inputStream = (InputStream) obj;
                // InputStreamReader without a charset decodes with the platform default charset.
                p_2 parser = new p_2(new JsonReader(new InputStreamReader(inputStream)));
                Bundle bundle = request.o;
                try {
                    requestJson = s2.p_2.f.a.i(bundle).toString();
                } catch (JSONException e) {
                    requestJson = "{}";
                }
                parser.b = requestJson;
                return d4.b0_2.q(parser);
            default:
                kx0 dictionaryLoader = (kx0) this.b;
                JSONObject jsonObject = (JSONObject) obj;
                Objects.requireNonNull(dictionaryLoader);
                gt engineTask = r2.r_2.C.p.a(dictionaryLoader.e, dictionaryLoader.f, dictionaryLoader.d).a("AFMA_getAdDictionary", ct.b, bw1.q);
                return d4.b0_2.t(eu1.s(d4.b0_2.q(jsonObject)), engineTask, dictionaryLoader.a);
        }
    }
}
