package app.control;

/** One status value: its label, the frame that asks for it (empty when it cannot be asked) and its parser. */
public final class InfoField {
    public final String label;
    public final byte[] request;
    public final k.c_2 parser;

    public InfoField(String label, byte[] request, k.c_2 parser) {
        this.label = label;
        this.request = request;
        this.parser = parser;
    }
}
