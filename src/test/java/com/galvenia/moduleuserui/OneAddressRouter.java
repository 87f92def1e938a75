package com.galvenia.moduleuserui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import fi.iki.elonen.NanoHTTPD;
import standin.TlsSupport;
import standin.backend.BackendStandIn;
import standin.keyserver.KeyServer;

/**
 * The app reaches the key server and its backend at one address (the stored server IP and port:
 * the security engine's server config is built from the same settings). This loopback HTTPS front
 * passes the key server's paths (/v1/...) to the running key server stand-in and everything else
 * to the backend stand-in.
 */
final class OneAddressRouter extends NanoHTTPD {

    private final BackendStandIn backend;

    private OneAddressRouter(BackendStandIn backend) {
        super("127.0.0.1", 0);
        this.backend = backend;
    }

    static OneAddressRouter start(BackendStandIn backend) throws IOException {
        OneAddressRouter router = new OneAddressRouter(backend);
        TlsSupport.makeSecure(router);
        router.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return router;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            int port = session.getUri().startsWith("/v1/") ? KeyServer.running().port() : backend.port();
            String query = session.getQueryParameterString();
            URL url = new URL("https://127.0.0.1:" + port + session.getUri() + (query != null ? "?" + query : ""));
            HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
            c.setSSLSocketFactory(TlsSupport.clientContext().getSocketFactory());
            c.setRequestMethod(session.getMethod().name());
            for (Map.Entry<String, String> h : session.getHeaders().entrySet()) {
                if (h.getKey().equals("content-type") || h.getKey().startsWith("x-")) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            String length = session.getHeaders().get("content-length");
            int n = length == null ? 0 : Integer.parseInt(length.trim());
            if (n > 0) {
                byte[] body = new byte[n];
                InputStream in = session.getInputStream();
                for (int off = 0, r; off < n; off += r) {
                    r = in.read(body, off, n - off);
                }
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = c.getResponseCode();
            byte[] answer = readAll(code < 400 ? c.getInputStream() : c.getErrorStream());
            return newFixedLengthResponse(Response.Status.lookup(code), c.getContentType(),
                    new ByteArrayInputStream(answer), answer.length);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) != -1; ) {
                out.write(buf, 0, r);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
