import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the purchase and registration text messages through the messaging API (JSR-120) and
 * reports each outcome to GameEngine.onSmsResult.
 */
public final class SmsSender {

    /** Put before the address when the connection is opened; the engine sets it to "sms://". */
    public String scheme;
    private GameEngine engine;

    /**
     * Throws ClassNotFoundException on a handset without the messaging API, so the engine keeps
     * no sender there.
     */
    public SmsSender(final GameEngine engine) throws ClassNotFoundException {
        Class.forName("javax.wireless.messaging.MessageConnection");
        this.engine = engine;
    }

    /**
     * Sending blocks (the handset may ask the user first), so it runs on its own thread. The
     * third argument is always null and is not used.
     */
    public final void send(final String address, final String text, final Object extra) {
        new Thread() {
            public void run() {
                SmsSender.this.deliver(address, text);
            }
        }.start();
    }

    private void deliver(final String address, final String text) {
        boolean success = false;
        MessageConnection connection = null;
        try {
            connection = (MessageConnection)Connector.open(this.scheme + address);
            final TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            success = true;
        }
        catch (Exception ex) {}
        if (null != connection) {
            try {
                connection.close();
            }
            catch (Exception ex) {}
        }
        this.engine.onSmsResult(success);
    }
}
