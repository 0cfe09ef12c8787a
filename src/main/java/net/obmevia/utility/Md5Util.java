/*
 * Computes the MD5 digest of a string and renders it as lowercase hex, two characters per byte,
 * high nibble first.
 */
package net.obmevia.utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static String toHex(byte[] byteArray) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            for (int j = 0; j < 2; j++) {
                // The mask after >>> drops the sign bits that a negative byte brings in, so byte
                // 0xA5 gives nibbles 10 and 5, written as a5.
                int halfByte = (j == 0) ? ((byteArray[i] >>> 4) & 0xF) : ( byteArray[i] & 0xF);
                if (halfByte >= 0 && halfByte <= 9)
                    sb.append((char) (halfByte + '0'));
                else
                    sb.append((char) (halfByte - 10 + 'a'));
            }
        }

        return sb.toString();
    }

    public static String md5Hex(String text) {
        MessageDigest algorithm = null;
        byte[] defaultBytes = new byte[32];
        try {
            algorithm = MessageDigest.getInstance("MD5");
            // ISO-8859-1 gives exactly one byte per char, so text.length() covers the whole
            // encoded array.
            algorithm.update(text.getBytes("iso-8859-1"), 0, text.length());
            defaultBytes = algorithm.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If an exception is caught, defaultBytes keeps its 32 zero bytes and the result is 64
        // zeros rather than the usual 32 characters.
        return toHex(defaultBytes);
    }
}
