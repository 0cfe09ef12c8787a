/*
 * Wraps Crypto with a key resolved once at construction from DeviceIdentifier.resolveDeviceId, so
 * decrypting a stored value needs an instance that resolved the same id.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;

/**
 * Encrypts the stored password for the offline re-login, with a key bound to this device's id.
 */
public class WifiKeyCipher {
    private final String key;

    public WifiKeyCipher(Context context) {
        this.key = new DeviceIdentifier(context).resolveDeviceId();
    }

    public String encrypt(String text) {
        // Null text becomes an empty string instead of being encrypted.
        return text == null ? "" : new Crypto().encrypt(key, text);
    }

    public CipherResult decrypt(String encrypted) {
        // Null or empty input yields an empty result without calling Crypto.
        return new CipherResult(LinkUtils.isNullOrEmpty(encrypted) ? "" : new Crypto().decrypt(key, encrypted));
    }

    public static class CipherResult {
        public final String result;

        CipherResult(String result) {
            this.result = result;
        }
    }
}
