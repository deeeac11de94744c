/**
 * Makes the check string of the registration message: an Adler-32 style checksum of the text,
 * written as 8 lowercase hex digits. The caller takes its first two and last two characters.
 */
public final class Codec {

    public final String encode(final String text) {
        int a = 1;
        int b = 0;
        for (int i = 0; i < text.length(); ++i) {
            a = (a + text.charAt(i)) % 65521;
            b = (b + a) % 65521;
        }
        String hex = Integer.toHexString(b << 16 | a);
        while (hex.length() < 8) {
            hex = "0" + hex;
        }
        return hex;
    }
}
