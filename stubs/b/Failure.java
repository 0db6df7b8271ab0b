// Stand-in for the shrunk kotlin.Result.Failure: a failed outcome that carries its exception.
package b;

/**
 * Unlike Kotlin's Result.Failure, this stub has no equals, hashCode or toString.
 */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
