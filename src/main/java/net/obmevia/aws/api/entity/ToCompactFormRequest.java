/*
 * Builds a tocompactform XML request that carries the token and the full share code to shorten.
 */
package net.obmevia.aws.api.entity;

/** sharecode/tocompactform: the short form of a share code. */
public class ToCompactFormRequest extends XmlRequest {
    public ToCompactFormRequest(String token, String sharecode) {
        super("tocompactform", "token", token, "sharecode", sharecode);
    }
}
