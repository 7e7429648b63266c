/*
 * Converts the first arrayLength bytes of an array to uppercase hex, two characters per byte.
 */
package dalladex.lib;

final class HexEncoder {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * A null or empty array gives null; e.g. {0x1F, (byte) 0xA0} with length 2 gives "1FA0".
     */
    static String toHex(final byte[] array, final int arrayLength) {
        if (array == null || array.length == 0) {
            return null;
        }
        char[] hexVals = new char[arrayLength * 2];
        for (int i = 0; i < arrayLength; i++) {
            int v = array[i] & 0xff;
            hexVals[i << 1] = HEX_DIGITS[v >>> 4];
            hexVals[(i << 1) + 1] = HEX_DIGITS[v & 0xf];
        }
        return new String(hexVals);
    }
}
