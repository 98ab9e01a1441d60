package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.io.Connector;

/**
 * Fetches the server-list text ("header;Name|host:port:a.b.status;...").
 * The list is read whole from a Connector URL (socket:// or http://) given by
 * the system property "game.serverlist"; without it, from socket:// on the
 * game host at the game port + 1.
 */
public final class ServerFetcher {

	private static ServerFetcher instance;

	public static ServerFetcher getInstance() {
		if (instance == null) {
			instance = new ServerFetcher();
		}
		return instance;
	}

	public static String fetchServerText() throws Exception {
		String url = System.getProperty("game.serverlist");
		if (url == null || url.length() == 0) {
			url = "socket://" + ServerConfig.hosts[0] + ":" + (ServerConfig.ports[0] + 1);
		}
		InputStream in = Connector.openInputStream(url);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
