/*
 * Converts between ints and four-byte arrays in either byte order, and renders bytes as lowercase
 * hex.
 */
package util.bytes;

public final class ByteUtil {

    private static final char[] HEX_DIGITS = new char[] {'0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Writes bytes offset through offset+3, so that range must lie inside region or the array
     * store throws. For example, 0x01020304 becomes 01 02 03 04 when bigEndian is set and 04 03 02
     * 01 when it is not.
     */
    public  static final void writeInt(int val, byte[] region,
                                         int offset, boolean bigEndian) {
        if (bigEndian) {
            region[offset + 3] = (byte)val;
            region[offset + 2] = (byte)(val >>> 8);
            region[offset + 1] = (byte)(val >>> 16);
            region[offset] = (byte)(val >>> 24);
        } else {
            region[offset] = (byte)val;
            region[offset + 1] = (byte)(val >>> 8);
            region[offset + 2] = (byte)(val >>> 16);
            region[offset + 3] = (byte)(val >>> 24);
        }
    }

    public static final byte[] toBytes(int val, boolean bigEndian) {
        byte[] result = new byte[4];
        writeInt(val, result, 0, bigEndian);
        return result;
    }

    /**
     * Emits two digits per byte, high nibble first, so an empty array gives an empty string.
     */
    public static final String toHex(byte[] array) {
        StringBuilder sb = new StringBuilder(array.length * 2);
        char digit1 = 0;
        char digit2 = 0;
        for (int i = 0; i < array.length; i++) {
            // Masking before the shift removes the byte's sign extension. A byte of -1 therefore
            // indexes 15 twice and yields "ff" instead of a negative index.
            digit1 = HEX_DIGITS[(array[i] & 0xf0) >>> 4];
            digit2 = HEX_DIGITS[array[i] & 0x0f];
            sb.append(digit1);
            sb.append(digit2);
        }
        return sb.toString();
    }

    /**
     * Inverse of writeInt for the same bigEndian flag. Each & 0xff stops a negative byte from
     * filling the upper bits with ones.
     */
    public static final int readIntAt(byte[] array, int offset, boolean bigEndian) {
        return bigEndian ?
                (array[offset] & 0xff) << 24 | (array[offset + 1] & 0xff)
                        << 16 | (array[offset + 2] & 0xff) << 8 | array[offset + 3] & 0xff :
                (array[offset + 3] & 0xff) << 24 |
                        (array[offset + 2] & 0xff) << 16 |
                        (array[offset + 1] & 0xff) << 8 |
                        array[offset] & 0xff;
    }

    public static final int readInt(byte[] array, boolean bigEndian) {
        return readIntAt(array, 0,bigEndian);
    }
}
