/*
 * Connects to the game server as a Runnable: run marks NetworkManager busy, tries the primary host
 * and then, as the class comment states, the fallback, with connect opening a socket and
 * publishing it and its output and input streams in NetworkManager's static fields. On success it
 * starts a writer thread over the manager's dispatcher and a reader thread over a new
 * PacketReader, then clears busy. On failure it disconnects and closes the active handler, and
 * busy stays set.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Opens the game socket; only when that fails, tries the fallback host if it is non-empty and
 * differs from the primary. The writer and reader threads start only once a connection exists.
 */
final class ConnectTask implements Runnable {
	private final String host;
	private final String fallbackHost;
	private final int port;
	private final int fallbackPort;

	ConnectTask(String host, String fallbackHost, int port, int fallbackPort) {
			this.host = host;
			this.fallbackHost = fallbackHost;
			this.port = port;
			this.fallbackPort = fallbackPort;
	}

	public final void run() {
			NetworkManager.busy = true;
			NetworkManager.connected = false;
			// getHandlers() must hold at least one handler here, or nextElement throws
			// NoSuchElementException before any connection attempt.
			if (NetworkManager.activeHandler == null) {
				NetworkManager.activeHandler = (Command)NetworkManager.getHandlers().elements().nextElement();
			}

			try {
				System.out.println("Try to connect: " + this.host + ":" + this.port);
				connect(this.host, this.port);
				// Reached only when connect returns without throwing, so connected also decides
				// whether the fallback is tried below.
				NetworkManager.connected = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (!NetworkManager.connected && this.fallbackHost != null && this.fallbackHost.length() > 0 && !this.host.equals(this.fallbackHost)) {
					System.out.println("Try to connect: " + this.fallbackHost + ":" + this.fallbackPort);
					connect(this.fallbackHost, this.fallbackPort);
					NetworkManager.connected = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!NetworkManager.connected) {
				try {
					if (NetworkManager.activeHandler != null) {
						NetworkManager.disconnect();
						NetworkManager.activeHandler.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Both threads start only after connect has stored the socket and both streams, so
				// they begin with the streams this attempt opened.
				NetworkManager.writeThread = new Thread(NetworkManager.getDispatcher());
				NetworkManager.writeThread.start();
				NetworkManager.readThread = new Thread(new PacketReader());
				NetworkManager.readThread.start();
				NetworkManager.busy = false;
				if (NetworkManager.activeHandler != null) {
					return;
				}

			}
		}

	private static void connect(String host, int port) throws IOException {
		System.out.println("IP = " + host + ":" + port);

		try {
			// Every open failure is rethrown as a bare IOException, which run catches and logs
			// before it moves on to the fallback or the failure path.
			NetworkManager.setSocket((SocketConnection)Connector.open("socket://" + host + ":" + port));
		} catch (Exception e) {
			System.out.println("sc " + e.toString());
			throw new IOException();
		}

		try {
			// A failure to set keep-alive is only logged.
			NetworkManager.getSocket().setSocketOption(SocketConnection.KEEPALIVE, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Output is wrapped as a data stream, while input is kept as the raw stream.
		NetworkManager.setOutput(NetworkManager.getSocket().openDataOutputStream());
		NetworkManager.input = NetworkManager.getSocket().openInputStream();
	}
}
