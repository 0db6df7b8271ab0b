// Stand-in for the shrunk kotlin.NoWhenBranchMatchedException.
package b;

public final class a_2 extends kotlin.NoWhenBranchMatchedException {
}
