// Stand-in for the shrunk kotlin.lazy: the value is made once, on the first a().
package b;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class e_2 {
    private final Lazy lazy;

    public e_2(k.a_2 initializer) {
        this.lazy = LazyKt.lazy(initializer::a);
    }

    public Object a() {
        return lazy.getValue();
    }
}
