/*
 * Builds query strings for the web relay's upload, conversion and progress endpoints, sends them
 * through the inherited BaseApi calls, and parses each reply with its own handler. A chunked
 * upload runs in a fixed order: initBinaryUpload, then resumeBinaryUpload, then
 * finishBinaryUpload, tied together by the same transaction id (tx). directUpload instead sends
 * one whole file in a single request. Every query carries the product sid from sid(), and every
 * text value passes through enc.
 */
package net.obmevia.aws.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.FileConvertFormatRequest;
import net.obmevia.aws.api.entity.ResumeBinaryUploadResponse;
import net.obmevia.aws.api.entity.WebRelayVersionRequest;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.sax.DirectUpload;
import net.obmevia.aws.api.sax.FileConvertFormat;
import net.obmevia.aws.api.sax.FinishBinaryUpload;
import net.obmevia.aws.api.sax.InitBinaryUpload;
import net.obmevia.aws.api.sax.ResponseHandler;
import net.obmevia.aws.api.sax.ServiceGatewayVersion;
import net.obmevia.aws.api.sax.VideoConvertProgress;
import net.obmevia.utility.ASCAPIUtility;
import util.bytes.Base64Util;

/**
 * The web relay (host: ApiConfig.getWebRelay()): uploads and conversions. Parameters go in the
 * query (tk: token, dis: product sid, igw=1: group-aware); replies are XML.
 */
public class WebRelayAPI extends BaseApi {
    /** Told how far an upload got: the upload's queue index and its percentage. */
    public interface UploadProgress {
        /**
         * Both fileId and databaseIndex receive resumeBinaryUpload's index argument, the second as
         * text; percentage is reported only when it changes.
         */
        void onProgress(long fileId, String databaseIndex, int percentage);
    }

    /**
     * proxyBaseUrl is handed to BaseApi unchanged, as are the other three arguments.
     */
    public WebRelayAPI(String host, String proxyBaseUrl, boolean isPrivate, String userid) {
        super(host, proxyBaseUrl, isPrivate, userid);
    }

    /**
     * Same as the four-argument constructor with a null proxy base URL.
     */
    public WebRelayAPI(String host, boolean isPrivate, String userid) {
        super(host, null, isPrivate, userid);
    }

    /**
     * Looked up again on every call from ApiCookies' product name and device type, so a change to
     * those statics shows in the next request's dis parameter.
     */
    private static String sid() {
        return ASCAPIUtility.getInstance().getProductSID(ApiCookies.productName, ApiCookies.deviceType);
    }

    /**
     * Null maps to an empty string, so an absent value still leaves its parameter in the query
     * with nothing after the '=', e.g. "&at=". Other values get UTF-8 form encoding, which turns a
     * space into '+'.
     */
    private static String enc(String s) throws IOException {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    // POST /webrelay/initbinaryupload/?tk=&pa=&fs=&sg=&at=&dis=&av=1[&tx=][&igw=1][&na=] (no body)
    public ApiResponse initBinaryUpload(String token, long parent, String name, String attribute, long size,
            String checksum, String transId, boolean groupAware) throws IOException {
        // parent and size are numbers and are not encoded. tx is added only when a transaction id
        // is given, and igw=1 only for group-aware targets. na is added only for a non-empty name,
        // which is Base64-encoded and then URL-encoded, because Base64 text can hold '+', '/' and
        // '='.
        String query = "?tk=" + enc(token) + "&pa=" + parent + "&fs=" + size + "&sg=" + enc(checksum) + "&at="
                + enc(attribute) + "&dis=" + enc(sid()) + "&av=1" + (transId == null ? "" : "&tx=" + enc(transId))
                + (groupAware ? "&igw=1" : "")
                + (name == null || name.isEmpty() ? "" : "&na=" + enc(Base64Util.encodeToBase64String(name)));
        // The body is null: every parameter travels in the query.
        return getXmlResponse("/webrelay/initbinaryupload/" + query, null, new InitBinaryUpload());
    }

    // POST /webrelay/resumebinaryupload/?tk=&tx=&dis=[&igw=1] (body: the file's bytes from offset on)
    public ApiResponse resumeBinaryUpload(String token, String transId, boolean groupAware, InputStream data,
            long offset, long size, long index, UploadProgress progress) throws IOException {
        String query = "?tk=" + enc(token) + "&tx=" + enc(transId) + "&dis=" + enc(sid())
                + (groupAware ? "&igw=1" : "");
        // Skips ahead to offset so that only the bytes not yet uploaded are sent. InputStream.skip
        // may skip fewer bytes than asked, hence the loop. A return of zero or less ends the loop
        // with an IOException instead of spinning.
        long skipped = 0;
        while (skipped < offset) {
            long n = data.skip(offset - skipped);
            if (n <= 0) throw new IOException("cannot skip to offset " + offset);
            skipped += n;
        }
        // Without a listener the stream goes out as is. Otherwise a wrapper counts the bytes as
        // the sender pulls them through read(byte[],int,int).
        InputStream body = progress == null ? data : new FilterInputStream(data) {
            // Starts at offset so that percentages cover the whole file: resuming a 1000-byte file
            // at 400 and reading 100 bytes gives 500*100/1000 = 50.
            private long sent = offset;
            // Starts at -1 so the first successful read always reports.
            private int percent = -1;

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) {
                    sent += n;
                    // A size of zero or less reports 100 straight away instead of dividing by
                    // zero. The product is computed in long, so large files do not overflow before
                    // the division.
                    int now = size > 0 ? (int) (sent * 100 / size) : 100;
                    // Assigns percent in the same expression, so a callback fires at most once per
                    // whole percent.
                    if (now != percent) progress.onProgress(index, String.valueOf(index), percent = now);
                }
                return n;
            }
        };
        // The declared length is size - offset, the bytes left after the skip; for 1000 and 400 it
        // is 600.
        Reply reply = checked(send("POST", "/webrelay/resumebinaryupload/" + query, "multipart/form-data", body,
                size - offset, true));
        // The reply body is parsed here directly, with the ResumeBinaryUploadResponse wrapped in a
        // generic ResponseHandler.
        return parseXml(reply.body, new ResponseHandler<>(new ResumeBinaryUploadResponse()));
    }

    // POST /webrelay/finishbinaryupload/?efu=1&tk=&tx=&dis=[&igw=1][&lsg=] (no body)
    public ApiResponse finishBinaryUpload(String token, String transId, String latestChecksum, boolean groupAware)
            throws IOException {
        // efu=1 is always sent. lsg is added only for a non-empty checksum, which is trimmed of
        // surrounding whitespace before encoding.
        String query = "?efu=1&tk=" + enc(token) + "&tx=" + enc(transId) + "&dis=" + enc(sid())
                + (groupAware ? "&igw=1" : "")
                + (latestChecksum == null || latestChecksum.isEmpty() ? "" : "&lsg=" + enc(latestChecksum.trim()));
        return getXmlResponse("/webrelay/finishbinaryupload/" + query, null, new FinishBinaryUpload());
    }

    // POST /webrelay/directupload/?tk=&pa=&na=&at=&ar=&igw=&uid=&dis= (body: the file; I/O failure: HttpException)
    public ApiResponse directUpload(DirectUploadRequest request, ApiConfig config) {
        // The file length is read before sending so the request can declare its size.
        File file = new File(request.getFilePath());
        // try-with-resources closes the stream whether the upload succeeds or fails.
        try (InputStream in = new FileInputStream(file)) {
            return parseXml(checked(send("POST", "/webrelay/directupload/" + request.toQuery(config.getToken(), sid()),
                    "application/octet-stream", in, file.length(), true)).body, new DirectUpload());
        } catch (IOException e) {
            // Any I/O failure, including a missing file or an encoding error while building the
            // query, leaves as an HttpException with the local-failure status, so this method
            // declares no IOException.
            throw new HttpException(BaseHelper.STATUS_LOCAL_FAILURE, e.toString());
        }
    }

    // POST /webrelay/convertformat/?tk=&fi=&ve=&dis=
    public ApiResponse convertFormat(FileConvertFormatRequest request, ApiConfig config, String fileId, int version)
            throws IOException {
        // fileId is text and is encoded; version goes in as a number. The conversion options
        // travel in the body as the XML from request.toXml().
        String query = "?tk=" + enc(config.getToken()) + "&fi=" + enc(fileId) + "&ve=" + version + "&dis=" + enc(sid());
        return getXmlResponse("/webrelay/convertformat/" + query, request.toXml(), new FileConvertFormat());
    }

    // POST /webrelay/getvideoconvertprogress/?tk=&fi=&dis= (no body)
    public ApiResponse getVideoConvertProgress(String token, long fileId) throws IOException {
        // Unlike convertFormat, fileId is a long here and needs no encoding.
        String query = "?tk=" + enc(token) + "&fi=" + fileId + "&dis=" + enc(sid());
        return getXmlResponse("/webrelay/getvideoconvertprogress/" + query, null, new VideoConvertProgress());
    }

    // GET /webrelay/version (JSON)
    public ApiResponse version(WebRelayVersionRequest request) throws IOException {
        // The only call here that reads JSON; it sends no query and no body.
        return getJsonResponse("/webrelay/version", null, new ServiceGatewayVersion(), true);
    }
}
