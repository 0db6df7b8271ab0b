// Stand-in for the shrunk kotlin.jvm.functions.Function0.
package k;

public interface a_2 {
    Object a();
}
