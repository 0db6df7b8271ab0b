// Stand-in for the shrunk kotlin.text.toIntOrNull, in base 10 (o) or a given radix (n).
package q;

import kotlin.text.StringsKt;

public final class n {
    private n() {
    }

    public static Integer o(String text) {
        return StringsKt.toIntOrNull(text);
    }

    public static Integer n(int radix, String text) {
        return StringsKt.toIntOrNull(text, radix);
    }
}
