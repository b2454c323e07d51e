// Stands in for the crash reporter's report serializer; compile only, its encoder writes the value's text.
package app.crash.serialization;

import app.encoding.DataEncoder;

public final class ReportSerializer {
    public static final DataEncoder encoder = (value, writer) -> writer.write(String.valueOf(value));
}
