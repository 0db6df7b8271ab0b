// Stand-in for the shrunk holder of kotlin.collections.EmptyMap, reached through emptyMap().
package c;

import java.util.Map;
import kotlin.collections.MapsKt;

public final class p_2 {
    public static final Map a = MapsKt.emptyMap();

    private p_2() {
    }
}
