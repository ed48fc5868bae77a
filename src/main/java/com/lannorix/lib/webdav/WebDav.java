package com.lannorix.lib.webdav;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A small WebDAV client with HTTP Basic credentials (PROPFIND, MKCOL, PUT, GET). Every call takes a
 * full URL; the URL is sent as given (OkHttp leaves %XX escapes alone), so callers encode it
 * themselves where needed (URLUtil.encode). Made by {@link WebDavFactory}.
 */
public class WebDav {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType XML = MediaType.parse("application/xml; charset=utf-8");
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/></D:prop></D:propfind>";

    private final String credential;

    WebDav(String user, String password) {
        credential = Credentials.basic(user, password);
    }

    private Response execute(String url, String method, RequestBody body, String depth) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).header("Authorization", credential).method(method, body);
        if (depth != null) {
            builder.header("Depth", depth);
        }
        return CLIENT.newCall(builder.build()).execute();
    }

    /** PROPFIND with the given Depth; the multistatus document, or null unless the answer is 207. */
    private Document propfind(String url, String depth) {
        try {
            Response response = execute(url, "PROPFIND", RequestBody.create(XML, PROPFIND_BODY), depth);
            byte[] xml = response.body().bytes();
            if (response.code() != 207) {
                return null;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            return null;
        }
    }

    /** True if the resource or collection exists for these credentials; false on 401/404 or any failure. */
    public boolean exists(String url) {
        return propfind(url, "0") != null;
    }

    /** Creates the collection; false if it could not be made (405 when it already exists). */
    public boolean mkCol(String url) throws IOException {
        Response response = execute(url, "MKCOL", null, null);
        response.body().close();
        return response.code() == 201;
    }

    /**
     * The hrefs (server-absolute paths, as the server escaped them) of the collection and its direct
     * children (Depth 1), the collection first; withSelf false leaves the collection out. Null on
     * failure.
     */
    public ArrayList<String> list(String url, boolean withSelf) {
        Document document = propfind(url, "1");
        if (document == null) {
            return null;
        }
        ArrayList<String> hrefs = new ArrayList<String>();
        NodeList nodes = document.getElementsByTagNameNS("DAV:", "href");
        for (int i = 0; i < nodes.getLength(); i++) {
            String href = nodes.item(i).getTextContent().trim();
            if (href.contains("://")) {
                href = href.substring(href.indexOf('/', href.indexOf("://") + 3));
            }
            hrefs.add(href);
        }
        if (!withSelf && !hrefs.isEmpty()) {
            hrefs.remove(0);
        }
        return hrefs;
    }

    /** True if the URL names a collection (resourcetype holds DAV:collection). */
    public boolean isCollection(String url) {
        Document document = propfind(url, "0");
        return document != null && document.getElementsByTagNameNS("DAV:", "collection").getLength() > 0;
    }

    /** GET: the body as a stream, which the caller closes. Throws unless the answer is 2xx. */
    public InputStream getMethodData(String url) throws IOException {
        Response response = execute(url, "GET", null, null);
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("GET " + url + ": " + response.code());
        }
        return response.body().byteStream();
    }

    /** PUT of the file's bytes; true on 2xx. */
    public boolean putMethod(String url, File file) throws IOException {
        Response response = execute(url, "PUT", RequestBody.create(MediaType.parse("application/octet-stream"), file), null);
        response.body().close();
        return response.isSuccessful();
    }

    public boolean putMethod(String url, String localFilePath) throws IOException {
        return putMethod(url, new File(localFilePath));
    }
}
