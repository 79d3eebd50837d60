package data;

/**
 * Server addresses; these names resolve to the chat and file server of this installation.
 */
public class ServerAPIConstants {
    /**
     * This keeps its trailing slash, unlike FILE_SERVER_PATH below.
     */
    public static final String SERVER_DOMAIN = "http://hub.example:7070/";
    // No trailing slash: callers append "/" + name
    public static final String FILE_SERVER_PATH = "http://file.example:7070";
}
