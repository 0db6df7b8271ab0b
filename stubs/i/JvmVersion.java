// Stand-in for the shrunk holder of the running Java major version.
package i;

public final class JvmVersion {
    public static final Integer major = Runtime.version().feature();

    private JvmVersion() {
    }
}
