// Stand-in for the shrunk sequence-builder iterator: yields the windows that its step c makes.
package p;

import java.util.Iterator;

public final class a_2 implements Iterator {
    public c.u c;

    @Override
    public boolean hasNext() {
        return c.windows.hasNext();
    }

    @Override
    public Object next() {
        return c.windows.next();
    }
}
