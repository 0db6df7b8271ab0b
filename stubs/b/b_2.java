// Stand-in for the shrunk kotlin.Pair: a plain pair of two values.
package b;

public final class b_2 {
    public final Object a;
    public final Object b;

    public b_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
