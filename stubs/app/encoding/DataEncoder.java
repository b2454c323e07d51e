// Stands in for Firebase encoders' DataEncoder: writes an object's encoding to a Writer.
package app.encoding;

import java.io.IOException;
import java.io.Writer;

/**
 * Firebase's DataEncoder also has an encode(Object) that returns the text; this stub has only the
 * Writer form.
 */
public interface DataEncoder {
    void encode(Object value, Writer writer) throws IOException;
}
