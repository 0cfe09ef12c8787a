/*
 * Singleton holder exposing handleStatus, which takes a ServiceStatus response and calls its
 * getStatus accessor.
 */
package com.brireria.ascapi.common;

import api.model.ServiceStatus;

public final class HandleStatusCodeUtils {

    public final static HandleStatusCodeUtils INSTANCE = new HandleStatusCodeUtils();

    private HandleStatusCodeUtils() {
    }

    public final void handleStatus(ServiceStatus response) {
        response.getStatus();
    }
}
