// Stand-in for the shrunk kotlin.collections.EmptyIterator.
package c;

import java.util.Iterator;
import kotlin.collections.EmptyIterator;

public final class n {
    public static final Iterator a = EmptyIterator.INSTANCE;

    private n() {
    }
}
