// Stand-in for the shrunk kotlin.ranges.IntRange, built as (first, last, step).
package o;

public final class c_2 extends a_2 {
    public c_2(int first, int last, int step) {
        super(first, last, step);
    }
}
