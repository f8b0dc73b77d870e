// Stand-in for the app's backend: one request and its answer (JDK HttpExchange wrapper).
package fr.fenroren.ocs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HttpCall {

    final HttpExchange exchange;
    final String method;
    /** Host name of the request, lower case, without port. */
    final String host;
    /** Decoded path segments, empty ones dropped. */
    final List<String> segments;
    final Map<String, String> query;
    private byte[] body;
    private boolean answered;

    HttpCall(HttpExchange exchange) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        String h = hostHeader == null ? "" : hostHeader.toLowerCase(Locale.ROOT);
        int colon = h.lastIndexOf(':');
        this.host = colon > 0 && !h.endsWith("]") ? h.substring(0, colon) : h;
        this.segments = new ArrayList<>();
        String rawPath = exchange.getRequestURI().getRawPath();
        for (String segment : (rawPath == null ? "" : rawPath).split("/")) {
            if (!segment.isEmpty()) {
                // %xx only: in a path "+" is a plus sign
                segments.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
    }

    /** "a=1&b=x+y" decoded as a form (the client encodes its query values with URLEncoder). */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            values.putIfAbsent(key, value);
        }
        return values;
    }

    String path() {
        return "/" + String.join("/", segments);
    }

    boolean pathIs(String... expected) {
        return segments.equals(Arrays.asList(expected));
    }

    String query(String name) {
        return query.get(name);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    byte[] body() {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            } catch (IOException e) {
                throw new Failure(400, Failure.message(400, "unreadable body"));
            }
        }
        return body;
    }

    String bodyText() {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** The JSON body, or a 400 answer. */
    JsonElement json() {
        try {
            JsonElement element = JsonParser.parseString(bodyText());
            if (element == null || element.isJsonNull()) {
                throw new IllegalArgumentException("empty body");
            }
            return element;
        } catch (RuntimeException e) {
            throw new Failure(400, Failure.message(400, "Corps JSON invalide"));
        }
    }

    /** A form-encoded body (web pages). */
    Map<String, String> form() {
        return parseForm(bodyText());
    }

    /** Query parameter, else form field of a POST. */
    String param(String name) {
        String value = query.get(name);
        if (value == null && "POST".equals(method)) {
            value = form().get(name);
        }
        return value;
    }

    void header(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }

    void json(int status, JsonElement element) {
        header("Cache-Control", "no-store");
        send(status, "application/json; charset=utf-8", element.toString().getBytes(StandardCharsets.UTF_8));
    }

    void html(int status, String html) {
        header("Cache-Control", "no-store");
        send(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    void redirect(String location) {
        header("Location", location);
        header("Cache-Control", "no-store");
        send(302, "text/plain; charset=utf-8", new byte[0]);
    }

    void send(int status, String contentType, byte[] data) {
        if (answered) {
            return;
        }
        answered = true;
        try {
            if (contentType != null) {
                header("Content-Type", contentType);
            }
            boolean noBody = data.length == 0 || "HEAD".equals(method);
            exchange.sendResponseHeaders(status, noBody ? -1 : data.length);
            if (!noBody) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    boolean answered() {
        return answered;
    }

    /** An answer other than success, thrown from anywhere in a handler. */
    static final class Failure extends RuntimeException {
        final int status;
        final JsonElement body;

        Failure(int status, JsonElement body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }

        /** The apps/v2 error body the client parses: {"error": code, "message": text}. */
        static JsonObject message(int code, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("error", code);
            error.addProperty("message", message);
            return error;
        }
    }
}
