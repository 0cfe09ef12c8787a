/*
 * Static helpers over java.util.Base64. Every encode overload turns its text into bytes, in UTF-8
 * or the named charset, and hands them to encode(byte[]); decode reverses this with the MIME
 * decoder.
 */
package util.bytes;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Standard Base64 (alphabet with '+' and '/', '=' padding, no line breaks). Text is taken as
 * UTF-8 unless a charset is named. Decoding skips characters outside the alphabet (line breaks).
 */
public final class Base64Util {
    /**
     * Private, so the class only offers its static methods.
     */
    private Base64Util() {
    }

    public static String encode(byte[] data) {
        // For example, the two bytes of "hi" encode to "aGk=".
        return Base64.getEncoder().encodeToString(data);
    }

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(String text, String charset) throws UnsupportedEncodingException {
        // An unknown charset name makes getBytes throw UnsupportedEncodingException, which is
        // passed on to the caller.
        return encode(text.getBytes(charset));
    }

    public static String encodeWithCharset(String text, String charset) throws UnsupportedEncodingException {
        return encode(text, charset);
    }

    public static String encodeString(String text, String charset) throws UnsupportedEncodingException {
        return encode(text, charset);
    }

    public static String encodeToBase64String(String text) {
        return encode(text);
    }

    public static byte[] decode(String base64) {
        // "aGk=" decodes back to the two bytes of "hi".
        return Base64.getMimeDecoder().decode(base64);
    }
}
