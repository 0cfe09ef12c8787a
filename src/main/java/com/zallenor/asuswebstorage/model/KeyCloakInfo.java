/*
 * Value type pairing a hosts string with a map of relay host entries, with equals, hashCode and
 * toString built from both fields.
 */
package com.zallenor.asuswebstorage.model;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import net.obmevia.aws.api.entity.GetRelayResponse;

public final class KeyCloakInfo {
    private HashMap<String, GetRelayResponse.Host> client;
    private String hosts;

    public KeyCloakInfo(String hosts, HashMap<String, GetRelayResponse.Host> client) {
        this.hosts = hosts;
        this.client = client;
    }

    /**
     * Equal only when hosts and client both match; Intrinsics.areEqual treats two nulls as equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyCloakInfo)) {
            return false;
        }
        KeyCloakInfo keyCloakInfo = (KeyCloakInfo) obj;
        if (!Intrinsics.areEqual(this.hosts, keyCloakInfo.hosts)) {
            return false;
        }
        return Intrinsics.areEqual(this.client, keyCloakInfo.client);
    }

    public final HashMap<String, GetRelayResponse.Host> getClient() {
        return this.client;
    }

    public final String getHosts() {
        return this.hosts;
    }

    /**
     * hashCode is called on both fields directly, so both must be non-null; e.g. hosts hash h and
     * map hash m give h*31+m.
     */
    public int hashCode() {
        return (this.hosts.hashCode() * 31) + this.client.hashCode();
    }

    public String toString() {
        return "KeyCloakInfo(hosts=" + this.hosts + ", client=" + this.client + ")";
    }
}
