package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads packets and dispatches each to its registered handler until the connection drops or the
 * stream ends.
 */
final class PacketReader implements Runnable {
	public final void run() {
		Object socket = NetworkManager.getSocket();
		try {
			while (NetworkManager.isConnected()) {
				DataPacket packet = this.readPacket();
				if (packet == null) {
					break;
				}

				// Handlers are keyed by the packet's getModule() value; a packet with no registered
				// handler is dropped.
				NetworkManager.activeHandler = (Command) NetworkManager.getHandlers().get(new Integer(packet.getModule()));
				if (NetworkManager.activeHandler != null) {
					NetworkManager.activeHandler.dispatch(packet);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// After the loop ends, the active handler's open() runs only when no longer connected,
			// then state is reset if this reader's socket is still the current one (a reconnect
			// may already have opened the next).
			if (!NetworkManager.connected && NetworkManager.activeHandler != null) {
				NetworkManager.activeHandler.open();
			}

			if (socket != null && NetworkManager.getSocket() == socket) {
				NetworkManager.closeConnection();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reads one packet; returns null once the stream has ended.
	private DataPacket readPacket() throws IOException {
		byte[] buffer;
		// The buffer length comes from NetworkManager.getLengthPrefixSize(), and the buffer is reused
		// for the two ints read next.
		int headerLength = (buffer = new byte[NetworkManager.getLengthPrefixSize()]).length;
		int offset;
		int position = (offset = 0);

		while (position >= 0 && position < offset + headerLength) {
			position += NetworkManager.input.read(buffer, position + offset, headerLength - position);
		}

		if (position == -1) {
			return null;
		} else {
			int packetLength = readInt(buffer);

			for (offset = 0; offset >= 0 && offset < 4; offset += NetworkManager.input.read(buffer, offset, headerLength - offset)) {
			}

			if (offset == -1) {
				return null;
			} else {
				int firstValue = readInt(buffer);

				for (position = 0; position >= 0 && position < 4; position += NetworkManager.input.read(buffer, position, headerLength - position)) {
				}

				if (position == -1) {
					return null;
				} else {
					int secondValue = readInt(buffer);
					// The declared length includes the two ints, e.g. 20 leaves a 12-byte body; a
					// length below 8 is rejected.
					int bodyLength = packetLength - 8;
					if (bodyLength < 0) {
						throw new IOException("Invalid packet length: " + packetLength);
					}

					// The body is collected as it arrives rather than allocated up front from the declared length.
					byte[] chunkBuffer = new byte[Math.min(bodyLength, 4096)];
					ByteArrayOutputStream collected = new ByteArrayOutputStream(chunkBuffer.length);
					int received = 0;

					// A read of zero bytes retries; end of stream sets received to -1 and the
					// packet is discarded.
					while (received >= 0 && received < bodyLength) {
						int chunk;
						if ((chunk = NetworkManager.input.read(chunkBuffer, 0, Math.min(chunkBuffer.length, bodyLength - received))) > 0) {
							collected.write(chunkBuffer, 0, chunk);
							received += chunk;
						} else if (chunk < 0) {
							received = -1;
						}
					}

					byte[] body = collected.toByteArray();

					if (received == -1) {
						return null;
					} else {
						// The counter grows by header plus body bytes for each complete packet.
						NetworkManager.bytesReceived += headerLength + bodyLength;
						DataPacket packet = new DataPacket(firstValue, secondValue, body);
						return packet;
					}
				}
			}
		}
	}

	// Big-endian int from the first four bytes.
	private static int readInt(byte[] bytes) {
		int value = 0;

		for (int index = 0; index < 4; ++index) {
			// The 255 mask stops sign extension, e.g. bytes 00 00 01 FF give 511, not a negative
			// value.
			value = (value <<= 8) | (255 & bytes[index]);
		}

		return value;
	}
}
