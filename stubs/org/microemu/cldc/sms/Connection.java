/*
 * Stand-in for the JSR-120 messaging API, which no registry serves; every send fails (unpaid)
 * unless a test sets org.microemu.cldc.sms.Connection.paid to true.
 * MicroEmulator's Connector opens "sms://..." by loading org.microemu.cldc.sms.Connection and
 * calling open(name), so this class is the connection the game gets.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Connection implements ClosedConnection, MessageConnection {

    /** The billing answer: false (unpaid) makes every send fail. Only tests set it. */
    public static boolean paid;

    public javax.microedition.io.Connection open(final String name) throws IOException {
        return this;
    }

    public Message newMessage(final String type) {
        return new Text();
    }

    public void send(final Message msg) throws IOException {
        if (!paid) {
            throw new IOException("unpaid");
        }
    }

    public void close() throws IOException {
    }

    private static class Text implements TextMessage {

        public void setPayloadText(final String data) {
        }
    }
}
