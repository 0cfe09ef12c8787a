/*
 * Normalizes a URL's scheme against an SSL flag and rotates the active host of four domains, ir,
 * mr, sg and wr, through their configured host lists. The four next methods share state only
 * through the AscApiConfig singleton: each reads one domain's list and current host, then writes
 * the following entry back as the current host, so repeated calls cycle round the list.
 */
package com.brireria.ascapi.common;

import com.brireria.ascapi.common.config.AscApiConfig;

public final class ApiUtils {
    public final static ApiUtils INSTANCE = new ApiUtils();

    private ApiUtils() {
    }

    public static String checkSSL(String url, boolean isSSL) {
        String newUrl = url;
        if (!newUrl.startsWith("https://")) {
            if (newUrl.startsWith("http://")) {
                if (isSSL) {
                    newUrl = newUrl.replace("http://", "https://");
                }
            } else {
                newUrl = isSSL ? "https://" + newUrl : "http://" + newUrl;
            }
        }
        return newUrl;
    }

    public static void nextIr() {
        AscApiConfig config = AscApiConfig.INSTANCE;
        if (config.getIrHostList().size() == 0) {
            return;
        } else {
            // indexOf gives -1 when the current host is not in the list, so the next index is 0
            // and rotation starts again at the first entry.
            int index = config.getIrHostList().indexOf(config.getIrHost());
            String hostUrl;
            int nextIndex = index + 1;
            // Wraps after the last entry: for [a, b, c] with current c, index 2 gives 3, which
            // reaches the size, so a is chosen.
            if (nextIndex >= config.getIrHostList().size()) {
                hostUrl = config.getIrHostList().get(0);
            } else {
                hostUrl = config.getIrHostList().get(index + 1);
            }
            config.setIrHost(hostUrl);
        }
    }

    public static void nextMr() {
        AscApiConfig config = AscApiConfig.INSTANCE;
        // Same rotation as nextIr; an empty list leaves the current host untouched.
        if (config.getMrHostList().size() == 0) {
            return;
        } else {
            int index = config.getMrHostList().indexOf(config.getMrHost());
            String hostUrl;
            int nextIndex = index + 1;
            if (nextIndex >= config.getMrHostList().size()) {
                hostUrl = config.getMrHostList().get(0);
            } else {
                hostUrl = config.getMrHostList().get(nextIndex);
            }
            config.setMrHost(hostUrl);
        }
    }

    public static void nextSg() {
        AscApiConfig config = AscApiConfig.INSTANCE;
        if (config.getSgHostList().size() == 0) {
            return;
        } else {
            int index = config.getSgHostList().indexOf(config.getSgHost());
            String hostUrl;
            int nextIndex = index + 1;
            if (nextIndex >= config.getSgHostList().size()) {
                hostUrl = config.getSgHostList().get(0);
            } else {
                hostUrl = config.getSgHostList().get(index + 1);
            }
            config.setSgHost(hostUrl);
        }
    }

    public static void nextWr() {
        AscApiConfig config = AscApiConfig.INSTANCE;
        if (config.getWrHostList().size() == 0) {
            return;
        } else {
            int index = config.getWrHostList().indexOf(config.getWrHost());
            String hostUrl;
            int nextIndex = index + 1;
            if (nextIndex >= config.getWrHostList().size()) {
                hostUrl = config.getWrHostList().get(0);
            } else {
                hostUrl = config.getWrHostList().get(index + 1);
            }
            config.setWrHost(hostUrl);
        }
    }
}
