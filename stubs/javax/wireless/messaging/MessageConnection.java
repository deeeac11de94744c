/*
 * Stand-in for the JSR-120 messaging API, which no registry serves; every send fails (unpaid)
 * unless a test sets org.microemu.cldc.sms.Connection.paid to true.
 * Only the members SmsSender uses are declared. Connector.open("sms://...") returns
 * org.microemu.cldc.sms.Connection, which implements this interface.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
