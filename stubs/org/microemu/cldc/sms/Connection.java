/*
 * Stand-in for the phone's SMS (WMA "sms://number" connections), which MicroEmulator lacks.
 * MicroEmulator's Connector opens a URL "scheme:..." as the class org.microemu.cldc.<scheme>.Connection,
 * so this class serves Connector.open("sms://..."). It pays nothing: a message sent here is recorded
 * (number and text, in sent) and printed on the console, and no account is ever credited for it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    /** Every message sent, oldest first, as {number, text}. */
    public static final List<String[]> sent = new CopyOnWriteArrayList<String[]>();

    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.startsWith("sms://") || name.length() == 6) {
            throw new ConnectionNotFoundException(name);
        }
        number = name.substring(6);
        return this;
    }

    public Message newMessage(String type) {
        return new Text(number);
    }

    public void send(Message message) throws IOException {
        String address = message.getAddress();
        String to = address.startsWith("sms://") ? address.substring(6) : address;
        String text = ((TextMessage) message).getPayloadText();
        sent.add(new String[] {to, text});
        System.out.println("[SMS stand-in] to " + to + ": " + text + " (not sent, nothing paid)");
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

        Text(String number) {
            address = "sms://" + number;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
