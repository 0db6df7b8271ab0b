// Stand-in for the shrunk collection helpers of kotlin.collections.CollectionsKt; each hands on to it.
package c;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class g_2 {
    private g_2() {
    }

    public static Object n(List list) {
        return CollectionsKt.first(list);
    }

    public static Object o(List list) {
        return CollectionsKt.lastOrNull(list);
    }

    /** joinToString; bits of mask pick the defaults: 1 separator, 2 prefix, 4 postfix, 32 transform. */
    public static String q(Iterable iterable, String separator, String prefix, String postfix, k.b_2 transform, int mask) {
        k.b_2 each = (mask & 32) != 0 ? null : transform;
        return CollectionsKt.joinToString(iterable, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", each == null ? null : value -> (CharSequence) each.b(value));
    }

    public static List r(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }
}
