/*
 * resolveDeviceId reads the stored encrypted id through AppPreferences and decrypts it with Crypto
 * keyed by Build.BRAND. Only when that yields nothing does it create a UUID and write it back to
 * "aws".
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

/**
 * The id this device reports to the service. It is made once and kept, encrypted with the
 * device brand, in the preferences, so the device keeps its id (and its binding) across starts.
 */
public class DeviceIdentifier {
    private final Context context;

    public DeviceIdentifier(Context context) {
        this.context = context;
    }

    /** The stored id, or a new one that is stored from now on. */
    public String resolveDeviceId() {
        String stored = AppPreferences.getDeviceId(context);
        Crypto crypto = new Crypto();
        if (!stored.equals("")) {
            String id = crypto.decrypt(Build.BRAND, stored);
            // An empty decrypt result is treated like no stored id, so a new id is made and
            // replaces it.
            if (id.length() > 0) {
                return id;
            }
        }
        // 32 hex characters: the UUID without its four dashes.
        String id = UUID.randomUUID().toString().replace("-", "");
        new AppPreferences(context, "aws").saveString("device_id", crypto.encrypt(Build.BRAND, id));
        return id;
    }
}
