// Stands in for a protocol-buffer message: its encoded bytes.
package internal;

public interface Message {
    byte[] toBytes();
}
