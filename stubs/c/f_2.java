// Stand-in for the shrunk byte-array helpers of kotlin.collections.ArraysKt; each hands on to it.
package c;

import kotlin.collections.ArraysKt;

public final class f_2 {
    private f_2() {
    }

    public static Byte m(byte[] array) {
        return ArraysKt.firstOrNull(array);
    }

    public static String n(byte[] array, String separator, k.b_2 transform) {
        return ArraysKt.joinToString(array, separator, "", "", -1, "...", value -> (CharSequence) transform.b(value));
    }

    public static byte[] o(byte[] array, byte[] elements) {
        return ArraysKt.plus(array, elements);
    }

    public static byte[] l(byte[] array, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(array, fromIndex, toIndex);
    }
}
