/*
 * Maps user id to nickname in a final HashMap, so insertion order is not kept and getUserMaps
 * never returns null.
 */
package net.obmevia.aws.api.entity;

import java.util.HashMap;
import java.util.Map;

/** The nickname of each user id asked for. */
public class GetNicknamesResponse extends ApiResponse {
    public final Map<String, String> userMaps = new HashMap<>();

    public Map<String, String> getUserMaps() { return userMaps; }
}
