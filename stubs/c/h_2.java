// Stand-in for the shrunk kotlin.collections.listOf(vararg).
package c;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class h_2 {
    private h_2() {
    }

    public static List l(Object... elements) {
        return CollectionsKt.listOf(elements);
    }
}
