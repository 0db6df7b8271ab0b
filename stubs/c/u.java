// Stand-in for the shrunk windowed-iterator step of kotlin.collections: windows of the source
// elements, handed on to kotlin.sequences.SequencesKt.windowed.
package c;

import java.util.Iterator;
import kotlin.sequences.SequencesKt;

public final class u {
    public final Iterator windows;
    public p.a_2 f_3;

    public u(int size, int step, Iterator source, boolean reuseBuffer, boolean partialWindows, p.a_2 sequence) {
        this.windows = SequencesKt.windowed(SequencesKt.asSequence(source), size, step, partialWindows).iterator();
        this.f_3 = sequence;
    }
}
