/*
 * Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging), which MicroEmulator
 * lacks and no registry serves: the members SmsSender calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);

    String getPayloadText();
}
