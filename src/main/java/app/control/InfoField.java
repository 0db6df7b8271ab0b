/*
 * Immutable triple read by the status pass in ProcessorReadTask: request is sent, parser gets the
 * reply data and the model, and a null result marks the label as unread.
 */
package app.control;

import kotlin.jvm.functions.Function2;

/** One status value: its label, the frame that asks for it (empty when it cannot be asked) and its parser. */
public final class InfoField {
    public final String label;
    public final byte[] request;
    public final Function2 parser;

    public InfoField(String label, byte[] request, Function2 parser) {
        this.label = label;
        this.request = request;
        this.parser = parser;
    }
}
