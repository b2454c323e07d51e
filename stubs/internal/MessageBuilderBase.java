// Stands in for a protocol-buffer builder base: build() makes the message.
package internal;

public abstract class MessageBuilderBase {
    public abstract Object build();
}
