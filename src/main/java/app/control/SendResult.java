/*
 * Immutable value recording one send: how many bytes went out and a description of them in hex or
 * as text.
 */
package app.control;

/** What one send put on the wire: its byte count and a hex or text description. */
public final class SendResult {
    public final int bytesSent;
    public final String hex;

    public SendResult(int bytesSent, String hex) {
        this.bytesSent = bytesSent;
        this.hex = hex;
    }
}
