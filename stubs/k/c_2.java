// Stand-in for the shrunk kotlin.jvm.functions.Function2.
package k;

public interface c_2 {
    Object c(Object first, Object second);
}
