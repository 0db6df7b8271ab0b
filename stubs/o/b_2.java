// Stand-in for the shrunk kotlin.ranges.IntProgressionIterator: c tells whether a() has a next value.
package o;

import java.util.Iterator;
import kotlin.collections.IntIterator;

public final class b_2 implements Iterator<Integer> {
    private final IntIterator source;
    public boolean c;

    public b_2(IntIterator source) {
        this.source = source;
        this.c = source.hasNext();
    }

    public int a() {
        int value = source.nextInt();
        c = source.hasNext();
        return value;
    }

    @Override
    public boolean hasNext() {
        return c;
    }

    @Override
    public Integer next() {
        return a();
    }
}
