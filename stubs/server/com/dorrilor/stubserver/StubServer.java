package com.dorrilor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own HTTP backend (the PHP scripts under APIConstants.BASE_URL), which
 * can't be had: the transport half. A JDK com.sun.net.httpserver server on 127.0.0.1 (a free
 * port) that takes the app's POSTs, form-encoded or multipart/form-data (files such as
 * "uploadedfile" become uploads), hands them to {@link Backend}, and answers JSON with
 * charset=utf-8. Uploaded files are served back with GET under {@link #baseUrl()} + "uploads/".
 * The app reaches it through the system property dorrilor.base_url, which APIConstants reads.
 */
public final class StubServer {
    private static StubServer instance;

    private final HttpServer http;
    private final String baseUrl;
    private final Backend backend;

    /** Starts the server once (per class loader) and returns it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return instance;
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/APIV2/";
        backend = new Backend(baseUrl + "uploads/");
        http.createContext("/APIV2/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** The URL the scripts live under, ending in "/". */
    public String baseUrl() {
        return baseUrl;
    }

    /** Forgets every account, post, event, upload and setting. */
    public void reset() {
        backend.reset();
    }

    /** The versionCode get_app_version.php answers, as a newly published release would change it. */
    public void setAppVersion(String versionCode) {
        backend.setAppVersion(versionCode);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/APIV2/".length());
            if (name.startsWith("uploads/") && "GET".equals(ex.getRequestMethod())) {
                Backend.Upload file = backend.upload(name.substring("uploads/".length()));
                if (file == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.mime, file.data);
                }
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, Backend.Upload> files = new HashMap<>();
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(type), params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JSONObject answer = "POST".equals(ex.getRequestMethod()) ? backend.run(name, params, files) : null;
            if (answer == null) {
                sendJson(ex, 404, "{\"status\":404,\"message\":\"No such script: " + name.replace("\"", "") + "\"}");
            } else {
                sendJson(ex, 200, answer.toString());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, "{\"status\":500,\"message\":\"Server error\"}");
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String body, Map<String, String> params) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n]+)");

    private static String boundary(String contentType) {
        Matcher m = BOUNDARY.matcher(contentType);
        return m.find() ? m.group(1).trim() : "";
    }

    /** Text parts go into params, parts with a filename into files (by part name). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, Backend.Upload> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + blank.length);
            if (next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + blank.length, Math.max(headersEnd + blank.length, next - 2));
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    Matcher type = PART_TYPE.matcher(headers);
                    files.put(name.group(1), new Backend.Upload(filename.group(1),
                            type.find() ? type.group(1).trim() : "application/octet-stream", data));
                } else {
                    params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
