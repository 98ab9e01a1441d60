/*
 * Sends one text message when run: opens a MessageConnection on url, addresses a text message to
 * the same url and sends message as its payload. Any exception ends run silently, and the finally
 * block closes a connection that was opened, ignoring errors from close.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender implements Runnable {
    private final String url;
    private final String message;

    SmsSender(String url, String message) {
        this.url = url;
        this.message = message;
    }

    public final void run() {
        MessageConnection connection = null;
        try {
            Debug.print("Send SMS: " + this.url + ": " + this.message);
            connection = (MessageConnection)Connector.open(this.url);
            TextMessage textMessage = (TextMessage)connection.newMessage("text");
            textMessage.setAddress(this.url);
            textMessage.setPayloadText(this.message);
            connection.send(textMessage);
        } catch (Exception e) {
            return;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
