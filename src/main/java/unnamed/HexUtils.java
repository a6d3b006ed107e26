/*
 * Turns each byte into two lower-case hex digits, high nibble first.
 */
package unnamed;

/**
 * Lower-case hexadecimal text of bytes.
 */
public final class HexUtils {

    public static String toHexString(byte[] data) {
        StringBuilder text = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 15 drops sign extension: byte -1 gives 15 and 15, so "ff".
            text.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return text.toString();
    }
}
