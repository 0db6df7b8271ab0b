// Stand-in for the shrunk collectionSizeOrDefault of kotlin.collections.
package c;

import kotlin.collections.CollectionsKt;

public final class i_2 {
    private i_2() {
    }

    public static int m(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
