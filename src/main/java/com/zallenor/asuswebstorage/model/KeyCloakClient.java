/*
 * Value object pairing two token strings, with equality, hashing and text all built from both
 * fields. The fields are never changed after construction.
 */
package com.zallenor.asuswebstorage.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds an access token and a refresh token.
 */
public final class KeyCloakClient {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    private String refreshToken;

    public String getRefreshToken() {
        return refreshToken;
    }

    public KeyCloakClient(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    @Override
    public  boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof KeyCloakClient)) {
            return false;
        }
        KeyCloakClient keyCloakclient = (KeyCloakClient) other;
        // Intrinsics.areEqual compares the values so that null is handled, and two null tokens
        // count as equal.
        if (!Intrinsics.areEqual(this.accessToken, keyCloakclient.accessToken)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.refreshToken, keyCloakclient.refreshToken)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31 times the access hash plus the refresh hash, so pairs that
        // are equal also hash equally.
        return (this.accessToken.hashCode()*31) +this.refreshToken.hashCode();
    }

    @Override
    public String toString() {
        // The text includes both token values in full.
        return "KeyCloakClient(accessToken=" + this.accessToken + ", refreshToken=" + this.refreshToken + ")";
    }
}
