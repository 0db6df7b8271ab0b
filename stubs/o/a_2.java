// Stand-in for the shrunk kotlin.ranges.IntProgression: the ints from first to last by step.
package o;

import java.util.Iterator;
import kotlin.ranges.IntProgression;

public class a_2 implements Iterable<Integer> {
    public final IntProgression progression;

    public a_2(int first, int last, int step) {
        this.progression = IntProgression.Companion.fromClosedRange(first, last, step);
    }

    @Override
    public Iterator<Integer> iterator() {
        return new b_2(progression.iterator());
    }
}
