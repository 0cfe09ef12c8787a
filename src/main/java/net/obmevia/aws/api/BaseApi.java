/*
 * Gives the Api subclasses one HTTP path. Each helper builds the URL with url() and opens it in
 * send(), which sets the timeouts, the TLS handling when isPrivate is set, the commonHeaders and
 * any body, and returns the code and body text. checked() turns non-2xx codes into
 * HttpStatusException. parseXml then drives a SAX parser over the text, or parseJson replays the
 * JSON as SAX events through emit, both into the same BaseSaxHandler kind. The raw send methods
 * skip checked(), so their callers read the code themselves. Nothing is kept between calls except
 * the four constructor values.
 */
package net.obmevia.aws.api;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.SAXParserFactory;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.exception.HttpStatusException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.sax.BaseSaxHandler;
import net.obmevia.utility.ASCAPIUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The transport the Api classes share. An Api class is built as (host, proxy base URL,
 * isPrivate, userid); host is "name[:port][/prefix]" (or a full http(s) URL) and every path is
 * appended to it. Requests carry the client cookie, the x-asc-* headers and an "asc"
 * Authorization, go through {@link ServiceHosts}, and skip the TLS checks when isPrivate is set.
 * <p>
 * Failures: an I/O failure stays an IOException (BaseHelper.process turns it into
 * HttpException, status 999); a non-2xx HTTP answer becomes HttpStatusException (status = the
 * HTTP code); a reply that cannot be parsed becomes SaxException. The server's own status is
 * left in the response; BaseHelper.process maps it to the typed exceptions.
 */
public abstract class BaseApi {
    /**
     * 60 seconds, applied separately to connecting and to waiting for data while reading.
     */
    private static final int TIMEOUT_MS = 60000;

    /**
     * Either a bare "name[:port][/prefix]" or a full URL; url() adds a scheme only to the bare
     * form.
     */
    protected final String host;
    /** The proxy base URL the helpers name; requests go to host directly. */
    protected final String proxyBaseUrl;
    protected final boolean isPrivate;
    /**
     * Sent as x-asc-user-id when it is not null.
     */
    protected final String userid;

    public BaseApi(String host, String proxyBaseUrl, boolean isPrivate, String userid) {
        this.host = host;
        this.proxyBaseUrl = proxyBaseUrl;
        this.isPrivate = isPrivate;
        this.userid = userid;
    }

    /** A raw reply: the HTTP code and the body text. */
    public static final class Reply {
        public final int code;
        public final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * XML call: POSTs xmlBody (text/xml; null or "" sends no body, e.g. for calls whose
     * parameters sit in the path's query) to host + path and parses the reply with handler.
     * When xmlSavePath is not null, the reply is also written to that file.
     * Use: {@code return getXmlResponse("/folder/browse/", request.toXml(), new FolderBrowse(), xmlSavePath);}
     */
    protected ApiResponse getXmlResponse(String path, String xmlBody, BaseSaxHandler handler, String xmlSavePath)
            throws IOException {
        // xmlBody null or "" becomes no body at all, so the POST goes out with no output. The
        // reply is checked before anything is saved, so a non-2xx reply is never written to
        // xmlSavePath.
        Reply reply = checked(send("POST", path, "text/xml; charset=UTF-8", bytes(xmlBody), true));
        if (xmlSavePath != null) {
            // The file is written before parsing, so it holds the reply even when parsing then
            // throws SaxException; an existing file is overwritten.
            try (OutputStream out = new FileOutputStream(new File(xmlSavePath))) {
                out.write(reply.body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return parseXml(reply.body, handler);
    }

    /** {@link #getXmlResponse(String, String, BaseSaxHandler, String)} without a save path. */
    protected ApiResponse getXmlResponse(String path, String xmlBody, BaseSaxHandler handler) throws IOException {
        return getXmlResponse(path, xmlBody, handler, null);
    }

    /** XML GET: host + path (query included), reply parsed with handler. */
    protected ApiResponse getXmlGetResponse(String path, BaseSaxHandler handler) throws IOException {
        // Like getXmlResponse but with no body or content type; it uses https unless host names
        // its own scheme.
        return parseXml(checked(send("GET", path, null, null, true)).body, handler);
    }

    /**
     * JSON POST: sends jsonBody (application/json) and hands the JSON reply to handler as if it
     * were XML: every member becomes an element of its name (arrays repeat the element), under
     * one root element; isSSL picks https (true) or http.
     * Use: {@code return getPostJsonResponse("/getDocumentLink", request.toJson(), new GetDocumentLink(), true);}
     */
    protected ApiResponse getPostJsonResponse(String path, String jsonBody, BaseSaxHandler handler, boolean isSSL)
            throws IOException {
        return parseJson(checked(send("POST", path, "application/json; charset=UTF-8", bytes(jsonBody), isSSL)).body,
                handler);
    }

    /**
     * JSON GET (version calls): like {@link #getPostJsonResponse} but a GET; a GET carries no
     * body, so jsonBody is not sent.
     * Use: {@code return getJsonResponse("/version", null, new ServiceGatewayVersion(), true);}
     */
    protected ApiResponse getJsonResponse(String path, String jsonBody, BaseSaxHandler handler, boolean isSSL)
            throws IOException {
        return parseJson(checked(send("GET", path, null, null, isSSL)).body, handler);
    }

    /**
     * Raw call for replies no handler reads (ChameleonDB, JSON text handed on): any HTTP code is
     * returned, not thrown. body may be null.
     */
    protected Reply send(String method, String path, String contentType, byte[] body, boolean isSSL)
            throws IOException {
        // A byte array's length is known, so it is sent in fixed-length mode; a null body passes
        // -1 and no output stream is opened.
        return send(method, path, contentType, body == null ? null : new ByteArrayInputStream(body),
                body == null ? -1 : body.length, isSSL);
    }

    /**
     * Raw call that streams body (length bytes, fixed-length mode; e.g. upload data), with the
     * common headers. Any HTTP code is returned, not thrown.
     */
    protected Reply send(String method, String path, String contentType, InputStream body, long length, boolean isSSL)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) ServiceHosts.open(url(path, isSSL));
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (isPrivate && connection instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                https.setSSLSocketFactory(trustAll());
                https.setHostnameVerifier((name, session) -> true);
            }
            // Content-Type is set after the common headers, so it replaces any Content-Type that
            // an override of commonHeaders adds.
            for (Map.Entry<String, String> header : commonHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (contentType != null) connection.setRequestProperty("Content-Type", contentType);
            if (body != null) {
                connection.setDoOutput(true);
                // With length -1 the connection buffers the whole body in memory before sending; a
                // known length streams exactly that many bytes.
                if (length >= 0) connection.setFixedLengthStreamingMode(length);
                try (OutputStream out = connection.getOutputStream()) {
                    copy(body, out);
                }
            }
            // getResponseCode finishes sending the request if needed and waits for the status
            // line.
            int code = connection.getResponseCode();
            // For 400 and above the body is on the error stream, which can be null when the reply
            // has none; the body then reads as empty text.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    copy(input, text);
                }
            }
            return new Reply(code, new String(text.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            // Runs in finally, so the connection is released on success and on every exception.
            connection.disconnect();
        }
    }

    /** The headers every request carries (cookie, client identity, "asc" Authorization). */
    protected Map<String, String> commonHeaders() {
        // Built anew for each request, so changes to the ApiCookies fields take effect on the next
        // call.
        ASCAPIUtility utility = ASCAPIUtility.getInstance();
        String sid = utility.getProductSID(ApiCookies.productName, ApiCookies.deviceType);
        String cookie = "sid=" + sid + ";c=" + ApiCookies.c_ClientType + ";v=" + ApiCookies.v_ClientVersion
                + ";EEE_MANU=" + ApiCookies.EEE_MANU_Maunfactory + ";EEE_PROD=" + ApiCookies.EEE_PROD_ProductModal
                + ";OS_VER=" + Build.VERSION.SDK_INT + ";";
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        headers.put("extension-pragma", cookie);
        headers.put("X-Omni-Parameter", "sid=" + sid);
        headers.put("x-asc-sid", sid);
        headers.put("x-asc-sid-version", ApiCookies.v_ClientVersion);
        // The user id and device id headers are left out when null rather than sent empty.
        if (userid != null) headers.put("x-asc-user-id", userid);
        if (ApiCookies.deviceId != null) headers.put("x-asc-device-id", ApiCookies.deviceId);
        headers.put("Authorization", utility.getServerAuthorization("asc", ApiCookies.productName,
                ApiCookies.deviceType, "", "", null, "", ""));
        return headers;
    }

    /** host + path as an absolute URL; a host that already names its scheme keeps it. */
    protected String url(String path, boolean isSSL) {
        String base = host.startsWith("http://") || host.startsWith("https://") ? host
                : (isSSL ? "https://" : "http://") + host;
        if (base.endsWith("/") && path.startsWith("/")) base = base.substring(0, base.length() - 1);
        return base + path;
    }

    protected static Reply checked(Reply reply) {
        // Example: 200 and 204 pass; 304, 404 and 500 throw HttpStatusException carrying the code
        // and a message such as "HTTP 404 " followed by the body.
        if (reply.code < 200 || reply.code >= 300) {
            throw new HttpStatusException(reply.code, "HTTP " + reply.code + " " + reply.body);
        }
        return reply;
    }

    /** Parses an XML reply with handler and returns its response, binaryData = the reply text. */
    protected static ApiResponse parseXml(String xml, BaseSaxHandler handler) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace-aware, so the handler's startElement receives the local name separately
            // from the qualified name.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new SaxException(e.toString());
        }
        // A handler whose response is null makes this return null.
        return withText(handler.getResponse(), xml);
    }

    /** Feeds a JSON reply to handler as elements (see getPostJsonResponse). */
    protected static ApiResponse parseJson(String json, BaseSaxHandler handler) {
        try {
            // No parser drives the handler here, so the document start and end events are sent by
            // hand around the element events.
            handler.startDocument();
            // nextValue reads one JSON value, so only the first value in the text is used; text
            // that is not JSON throws and becomes SaxException.
            emit(handler, "response", new JSONTokener(json).nextValue());
            handler.endDocument();
        } catch (Exception e) {
            throw new SaxException(e.toString());
        }
        return withText(handler.getResponse(), json);
    }

    /**
     * Example: {"status":0,"list":[{"id":1},{"id":2}]} under "response" gives
     * <response><status>0</status><list><id>1</id></list><list><id>2</id></list></response>.
     */
    private static void emit(BaseSaxHandler handler, String name, Object value) throws SAXException, JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // An array opens no element of its own; each item is emitted under the array's name.
            // An empty array therefore emits nothing, and a top-level array gives several
            // "response" elements in a row.
            for (int i = 0; i < array.length(); i++) emit(handler, name, array.get(i));
            return;
        }
        handler.startElement("", name, name, new AttributesImpl());
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // Nested objects recurse, so element depth follows the JSON nesting.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                emit(handler, key, object.get(key));
            }
        } else if (value != JSONObject.NULL) {
            char[] text = String.valueOf(value).toCharArray();
            handler.characters(text, 0, text.length);
        }
        handler.endElement("", name, name);
    }

    private static ApiResponse withText(ApiResponse response, String text) {
        // Lets callers reach the raw reply text through the response.
        if (response != null) response.setBinaryData(text);
        return response;
    }

    private static byte[] bytes(String body) {
        // Empty and null both mean no body, which keeps send from opening an output stream.
        return body == null || body.isEmpty() ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Copies until end of stream in 8 KB steps; it closes neither stream, so callers own both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }

    private static SSLSocketFactory trustAll() throws IOException {
        TrustManager[] trustAll = {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        // Security setup failures are rethrown as IOException, so callers handle them like any
        // other I/O failure.
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustAll, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
