/*
 * Collects one direct upload's settings through setters and turns them into the query string that
 * WebRelayAPI.directUpload appends to its path. filePath is not sent; directUpload uses it to open
 * the file and measure its length.
 */
package net.obmevia.aws.api.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import util.bytes.Base64Util;

/**
 * webrelay/directupload: one file (filePath) sent whole into parentId as fileName; attribute is
 * Attribute XML, autoRename "1" renames on a clash, uploadId tags the upload.
 */
public class DirectUploadRequest {
    private String uploadId, fileName, filePath, attribute, parentId, autoRename, isGroupWare, authorization;

    public void setUploadId(String uploadId) { this.uploadId = uploadId; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public void setAttribute(String attribute) { this.attribute = attribute; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public void setAutoRename(String autoRename) { this.autoRename = autoRename; }
    public void setIsGroupWare(String isGroupWare) { this.isGroupWare = isGroupWare; }
    public void setAuthorization(String authorization) { this.authorization = authorization; }

    /** The query: tk, pa, na (Base64 of the name), at, ar, igw, uid and dis (the product sid). */
    public String toQuery(String token, String sid) throws UnsupportedEncodingException {
        // Every parameter always appears, in this fixed order, and each value is URL-encoded; a
        // null value leaves its parameter empty, e.g. "&ar=&igw=". The file name is Base64-encoded
        // before URL encoding.
        return "?tk=" + enc(token) + "&pa=" + enc(parentId) + "&na=" + enc(Base64Util.encodeToBase64String(fileName))
                + "&at=" + enc(attribute) + "&ar=" + enc(autoRename) + "&igw=" + enc(isGroupWare) + "&uid="
                + enc(uploadId) + "&dis=" + enc(sid);
    }

    /**
     * null becomes empty; the checked UnsupportedEncodingException comes from URLEncoder's
     * charset-name overload.
     */
    private static String enc(String s) throws UnsupportedEncodingException {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }
}
