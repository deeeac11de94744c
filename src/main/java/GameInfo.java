/**
 * The handset's properties and the app's own descriptor attributes, for the text messages. The
 * getters are static, so the constructor keeps the MIDlet in a static field. Every getter returns
 * "" for a value that is not set, never null.
 */
public final class GameInfo {

    private static GameMIDlet midlet;

    public GameInfo(final GameMIDlet midlet) {
        GameInfo.midlet = midlet;
    }

    public static String getModel() {
        return valueOf(System.getProperty("microedition.platform"));
    }

    public static String getVendor() {
        return getAttribute("MIDlet-Vendor");
    }

    public static String getVersion() {
        return getAttribute("MIDlet-Version");
    }

    public static String getLocale() {
        return valueOf(System.getProperty("microedition.locale"));
    }

    public static String getId() {
        return getAttribute("Channel-Id");
    }

    /** The purchase target of channel n (1 or 2): [0] the command word, [1] the number. */
    public static String[] getTexts(final int n) {
        return new String[] { getAttribute("Sms-Command-" + n), getAttribute("Sms-Number-" + n) };
    }

    /** The registration target: [0] the command word, [1] the number. */
    public static String[] getLines() {
        return new String[] { getAttribute("Register-Command"), getAttribute("Register-Number") };
    }

    private static String getAttribute(final String name) {
        return valueOf(GameInfo.midlet.getAppProperty(name));
    }

    private static String valueOf(final String value) {
        if (null == value) {
            return "";
        }
        return value;
    }
}
