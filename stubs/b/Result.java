// Stand-in for the shrunk kotlin.Result accessor that Java can call: the exception of a Failure.
package b;

public final class Result {
    private Result() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }
}
