// Stand-in for the shrunk string helpers of kotlin.text.StringsKt; each hands on to it.
package q;

import kotlin.text.StringsKt;

public final class g_2 {
    private g_2() {
    }

    public static boolean t(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static CharSequence y(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean q(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }

    /** indexOf; bits of mask pick the defaults: 2 startIndex, 4 ignoreCase. */
    public static int s(CharSequence text, String string, int startIndex, boolean ignoreCase, int mask) {
        return StringsKt.indexOf(text, string, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
    }
}
