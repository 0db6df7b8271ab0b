// Stand-in for the shrunk kotlin.jvm.functions.Function1.
package k;

public interface b_2 {
    Object b(Object value);
}
