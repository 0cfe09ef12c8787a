/*
 * Fills a FileConvertFormatResponse from the element end events of a convertformat reply. It keeps
 * the fileid text as it is and parses version as an int through toInt(text, 0).
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FileConvertFormatResponse;

/** Reads webrelay/convertformat: fileid and version of the converted file. */
public class FileConvertFormat extends ResponseHandler<FileConvertFormatResponse> {
    public FileConvertFormat() {
        super(new FileConvertFormatResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("fileid")) response.fileid = text;
        else if (name.equals("version")) response.version = toInt(text, 0);
    }
}
