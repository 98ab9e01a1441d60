/*
 * execute only fetches the ProtocolSender instance and discards it, and the constructor ignores
 * its handler.
 */
package unnamed;

final class SessionCloser implements Action {
    SessionCloser(WorldEventHandler handler) {
    }

    public final void execute() {
        ProtocolSender.getInstance();
    }
}
