// Stand-in for the shrunk kotlin.text.toDoubleOrNull.
package q;

import kotlin.text.StringsKt;

public final class m_2 {
    private m_2() {
    }

    public static Double m(String text) {
        return StringsKt.toDoubleOrNull(text);
    }
}
