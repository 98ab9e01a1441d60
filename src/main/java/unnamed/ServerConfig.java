package unnamed;

/**
 * Host and port entries are kept in separate arrays of equal length.
 */
public final class ServerConfig {
    /** Server ports. */
    public static final int[] ports = { 18800 };

    /** Server addresses. */
    public static final String[] hosts = { "203.0.113.10" };
}
