/*
 * Encrypts and decrypts strings with AES in CBC mode, deriving both the key and the IV from a user
 * id plus the Build.BRAND and Build.DEVICE values. encrypt and decrypt each build a fresh Cipher
 * through createCipher, which calls buildKey. Ciphertext travels as Base64 text, so decrypt
 * expects the output of encrypt made with the same user id on the same device.
 */
package com.zallenor.asuswebstorage.utility;

import android.os.Build;
import android.util.Base64;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {

    public Crypto() {
    }

    // Builds the key text from the user id and the device, padded when short,
    // then Base64-encoded and with every character shifted by three.
    private final String buildKey(String userId) {
        StringBuilder key = new StringBuilder();
        key.append("Acme" + userId + "Sky" + Build.BRAND + Build.DEVICE);

        // Padding keeps the Base64 text long enough for the 32-byte key. With an empty id and
        // empty device fields the text is 7 characters, padded to 27, which encodes to 36 Base64
        // characters.
        if (key.length() < 32) {
            key.append("AcmeSkyInc0000000000");
        }

        String combineKey = key.toString();
        byte[] bytes = combineKey.getBytes(Charsets.UTF_8);
        String encoded = encodeBase64(bytes);
        StringBuilder sb = new StringBuilder();
        // Base64.DEFAULT ends its output with a newline, which trim removes before each character
        // is shifted; for example "QQ==" becomes "TT@@".
        char[] charArray = StringsKt.trim(encoded).toString().toCharArray();
        for (char ch : charArray) {
            sb.append((char) (ch + 3));
        }
        String toString = sb.toString();
        return toString;
    }

    /**
     * The 32-byte key and the 16-byte IV are both cut from the start of the same buildKey text.
     * After the shift its characters are ASCII, so each one is a single UTF-8 byte. Any failure,
     * including an unsupported transformation, is rethrown unchanged through sneakyThrow.
     */
    private final Cipher createCipher(String userId, int mode) {
        try {
            String key = buildKey(userId);
            Charset ch = Charsets.UTF_8;
            byte[] keyData = key.getBytes(ch);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyData, 0, KEY_SIZE, SECRET_KEY_SPEC_ALGORITHM);

            byte[] keyData2 = key.getBytes(ch);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyData2, IV_PARAMETER_OFFSET, IV_PARAMETER_SIZE);

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(mode, secretKeySpec, ivParameterSpec);
            return cipher;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final byte[] decodeBase64(String input) {
        byte[] decoded = Base64.decode(input, Base64.DEFAULT);
        return decoded;
    }

    public final String encodeBase64(byte[] input) {
        String encoded = Base64.encodeToString(input, Base64.DEFAULT);
        return encoded;
    }

    /**
     * Only the Base64 decode and doFinal are guarded: a wrong key, corrupted text or bad padding
     * yields an empty string. A failure while building the cipher still propagates.
     */
    public final String decrypt(String key, String input) {
        Cipher createCipher = createCipher(key, Cipher.DECRYPT_MODE);

        byte[] encrypt;
        try {
            encrypt = createCipher.doFinal(decodeBase64(input));
        } catch (Exception e) {
            encrypt = new byte[0];
        }

        return new String(encrypt, Charsets.UTF_8);
    }

    public final String encrypt(String key, String input) {
        try {
            Cipher createCipher = createCipher(key, Cipher.ENCRYPT_MODE);

            Charset ch = Charsets.UTF_8;
            byte[] keyData = input.getBytes(ch);
            byte[] encrypt = createCipher.doFinal(keyData);

            return encodeBase64(encrypt);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates as is. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    private static final class DefaultMarker {
        private DefaultMarker() {
        }
    }

    private static final int IV_PARAMETER_OFFSET = 0;

    private static final int IV_PARAMETER_SIZE = 16;

    /**
     * Number of key bytes taken from the buildKey text; 32 bytes gives AES-256.
     */
    private static final int KEY_SIZE = 32;

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding";

    private static final String SECRET_KEY_SPEC_ALGORITHM = "AES";

    private static final DefaultMarker defaultMarker = new DefaultMarker();
}
