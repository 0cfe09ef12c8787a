/*
 * Builds a tonormalform XML request that sends the token and a compact share code to expand back
 * to its full form.
 */
package net.obmevia.aws.api.entity;

/** sharecode/tonormalform: the share code (and its service area) behind a short one. */
public class ToNormalFormRequest extends XmlRequest {
    public ToNormalFormRequest(String token, String compactsharecode) {
        super("tonormalform", "token", token, "compactsharecode", compactsharecode);
    }
}
