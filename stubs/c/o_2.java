// Stand-in for the shrunk kotlin.collections.EmptyList: the one empty, read-only list.
package c;

import java.util.AbstractList;
import java.util.RandomAccess;
import kotlin.collections.EmptyList;

public final class o_2 extends AbstractList implements RandomAccess {
    public static final o_2 a = new o_2();

    private o_2() {
    }

    @Override
    public Object get(int index) {
        return EmptyList.INSTANCE.get(index);
    }

    @Override
    public int size() {
        return 0;
    }
}
