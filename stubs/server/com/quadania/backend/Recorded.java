/*
 * Stand-in backend (tests only): one request as the stand-in for the game's servers received it,
 * with the answer it got. Tests read these through StandInServer.requests(prefix).
 */
package com.quadania.backend;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Recorded {
    public final long time = System.currentTimeMillis();
    public final String method;
    /** "https" or "http". */
    public final String scheme;
    /** Host name from the Host header, lower case, without port. */
    public final String host;
    public final String path;
    /** Raw query string, or "" when there is none. */
    public final String query;
    /** Query parameters and form/JSON/multipart body fields, URL-decoded (first value of a name). */
    public final Map<String, String> params;
    /** Request headers; names in lower case. */
    public final Map<String, List<String>> headers;
    public final byte[] body;
    /** The answer: HTTP status and body text (set once answered). */
    public volatile int status;
    public volatile String response = "";

    Recorded(String method, String scheme, String host, String path, String query, Map<String, String> params,
             Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.query = query == null ? "" : query;
        this.params = Collections.unmodifiableMap(params);
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body;
    }

    /** A parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** First value of a header (any case), or null. */
    public String header(String name) {
        List<String> v = headers.get(name.toLowerCase());
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return method + " " + scheme + "://" + host + path + (query.isEmpty() ? "" : "?" + query)
                + " " + params + " -> " + status + " " + response;
    }
}
