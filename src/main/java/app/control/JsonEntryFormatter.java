/*
 * Turns a Map.Entry of strings into one JSON member, "key":"value", escaping key and value through
 * the RemoteClient's jsonEscape; every kind yields the same text.
 */
package app.control;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/** Formats a map entry as a quoted JSON key/value pair. */
public final class JsonEntryFormatter implements Function1 {
    private final int kind;

    private final RemoteClient encoder;

    public JsonEntryFormatter(RemoteClient encoder, int kind) {
        this.kind = kind;
        this.encoder = encoder;
    }

    @Override
    public Object invoke(Object obj) {
        // The argument must be a Map.Entry; anything else makes this cast throw
        // ClassCastException.
        Map.Entry<String, String> entry = (Map.Entry<String, String>) obj;
        switch (kind) {
            case 0:
                String key = entry.getKey();
                String value = entry.getValue();
                return '"' + encoder.jsonEscape(key) + "\":\"" + encoder.jsonEscape(value) + '"';
            default:
                key = entry.getKey();
                value = entry.getValue();
                return '"' + encoder.jsonEscape(key) + "\":\"" + encoder.jsonEscape(value) + '"';
        }
    }
}
