// Stands in for a generated protocol-buffer message builder.
package internal;

public abstract class MessageBuilder extends MessageBuilderBase {
}
