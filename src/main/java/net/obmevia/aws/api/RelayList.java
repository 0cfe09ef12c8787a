/*
 * Holds lists of relay hosts, one list per kind; each starts empty, and callers fill and read the
 * public fields directly.
 */
package net.obmevia.aws.api;

import java.util.ArrayList;

/** The hosts of each relay kind that a sign-in handed out. */
public class RelayList {
    public ArrayList<String> infoRelays = new ArrayList<>(), fileRelays = new ArrayList<>(),
            webRelays = new ArrayList<>(), mailRelays = new ArrayList<>(), searchServers = new ArrayList<>(),
            omniSearchs = new ArrayList<>();
}
