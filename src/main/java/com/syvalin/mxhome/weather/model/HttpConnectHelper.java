/*
 * Stores the URL in the inherited parser state, opens its stream, and reads it either whole as
 * text or as a DOM document. The stream is closed in every case, and failures pass to the caller.
 */
package com.syvalin.mxhome.weather.model;

import com.syvalin.mxhome.exception.UrlOpenStreamException;
import com.syvalin.mxhome.xmlparser.BaseURLParser;

import org.w3c.dom.Document;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches a URL with an HTTP GET, as text or as an XML document.
 */
public class HttpConnectHelper extends BaseURLParser {

    public String getStringFromURL(String url) throws IOException, UrlOpenStreamException {
        setResourceUrl(new URL(url));
        InputStream in = getInputStreamUrl();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the whole body into memory in 4 KB chunks until read returns -1.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            // Decodes the body as UTF-8, whatever charset the server reports.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public Document getDocumentFromURL(String url) throws Exception {
        setResourceUrl(new URL(url));
        InputStream in = getInputStreamUrl();
        try {
            // Uses the default factory settings, so parsing is not namespace aware, and parse
            // errors surface through the declared Exception.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }
}
