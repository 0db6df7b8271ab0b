// Stand-in for the shrunk holder of Throwable.addSuppressed, reached by reflection.
package h;

import java.lang.reflect.Method;

public final class SuppressedMethod {
    public static final Method method;

    static {
        Method found;
        try {
            found = Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            found = null;
        }
        method = found;
    }

    private SuppressedMethod() {
    }
}
