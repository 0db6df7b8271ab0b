// Stand-in for the shrunk linkedMapOf / mapOf of kotlin.collections.MapsKt; both hand on to it.
package c;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class r {
    private r() {
    }

    private static Pair[] pairs(b.b_2[] pairs) {
        Pair[] result = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            result[i] = new Pair(pairs[i].a, pairs[i].b);
        }
        return result;
    }

    public static LinkedHashMap l(b.b_2[] pairs) {
        return MapsKt.linkedMapOf(pairs(pairs));
    }

    public static Map n(b.b_2[] pairs) {
        return MapsKt.mapOf(pairs(pairs));
    }
}
