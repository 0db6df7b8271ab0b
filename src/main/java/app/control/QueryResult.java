package app.control;

import java.util.Arrays;

/** The request and response of one query, with the bytes sent and the data read. */
public record QueryResult(
        int bytesSent,
        String requestHex,
        String responseHex,
        byte[] data) {

    @Override
    public String toString() {
        // Arrays.toString prints the byte contents. Plain concatenation would print only the array
        // identity.
        return "QueryResult(bytesSent=" + bytesSent + ", requestHex=" + requestHex + ", responseHex=" + responseHex
                + ", data=" + Arrays.toString(data) + ")";
    }
}
