// Stand-in for the shrunk kotlin.Unit: the one value of calls that return nothing.
package b;

public final class h_2 {
    public static final h_2 a = new h_2();

    private h_2() {
    }
}
