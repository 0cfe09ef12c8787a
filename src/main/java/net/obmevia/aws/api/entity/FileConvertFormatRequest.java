/*
 * Builds the convertformat XML request from three flags and extracontents, passed to XmlRequest as
 * the root name followed by key/value pairs.
 */
package net.obmevia.aws.api.entity;

/** webrelay/convertformat: converts a file for preview (asyncmode: answer before the conversion ends). */
public class FileConvertFormatRequest extends XmlRequest {
    public FileConvertFormatRequest(boolean asyncmode, boolean ispreview, boolean enable, String extracontents) {
        super("convertformat", "asyncmode", asyncmode, "ispreview", ispreview, "enable", enable, "extracontents",
                extracontents);
    }
}
