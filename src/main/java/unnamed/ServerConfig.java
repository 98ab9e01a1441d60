package unnamed;

/**
 * Host and port entries are kept in separate arrays of equal length.
 * The system properties "game.host" and "game.port" override the first entry.
 */
public final class ServerConfig {
    /** Server ports. */
    public static final int[] ports = { Integer.parseInt(setting("game.port", "18800")) };

    /** Server addresses. */
    public static final String[] hosts = { setting("game.host", "203.0.113.10") };

    private static String setting(String key, String def) {
        String value = System.getProperty(key);
        return value == null || value.length() == 0 ? def : value;
    }
}
