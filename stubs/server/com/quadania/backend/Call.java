/*
 * Stand-in backend (tests only): one request being answered by the stand-in servers (what arrived,
 * and the answer being built).
 */
package com.quadania.backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one recorded request and the reply being built for it. The reply stays a 404 JSON body
 * until json, html or bytes replaces its status, content type and body, and each of these returns
 * this for chaining. html escapes the title but inserts body as given.
 */
final class Call {
    final Recorded rec;
    int status = 404;
    String contentType = "application/json; charset=utf-8";
    byte[] out = "{\"detail\":\"Not Found\"}".getBytes(StandardCharsets.UTF_8);
    final Map<String, String> outHeaders = new LinkedHashMap<String, String>();
    /** How many bytes of out are sent before the connection is cut (-1: all). */
    int sent = -1;

    Call(Recorded rec) {
        this.rec = rec;
    }

    String host() {
        return rec.host;
    }

    String path() {
        return rec.path;
    }

    boolean post() {
        return "POST".equals(rec.method);
    }

    /** A parameter, "" when absent. */
    String p(String name) {
        String v = rec.params.get(name);
        return v == null ? "" : v;
    }

    boolean has(String name) {
        String v = rec.params.get(name);
        return v != null && !v.isEmpty();
    }

    /** A request header, "" when absent. */
    String header(String name) {
        String v = rec.header(name);
        return v == null ? "" : v;
    }

    /** A cookie sent by a WebView, "" when absent. */
    String cookie(String name) {
        for (String part : header("Cookie").split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                return part.substring(eq + 1).trim();
            }
        }
        return "";
    }

    Call json(int status, Object body) {
        this.status = status;
        contentType = "application/json; charset=utf-8";
        out = Json.write(body).getBytes(StandardCharsets.UTF_8);
        return this;
    }

    Call html(String title, String body) {
        status = 200;
        contentType = "text/html; charset=utf-8";
        out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return this;
    }

    Call bytes(int status, String type, byte[] data) {
        this.status = status;
        contentType = type;
        out = data;
        return this;
    }

    Call setHeader(String name, String value) {
        outHeaders.put(name, value);
        return this;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
