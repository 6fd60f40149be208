/*
 * Guesses a media type from a file name through the JDK's file-name map, falling back to
 * application/octet-stream when the name is unknown or the lookup fails.
 */
package com.quadania.mobileappsdk.http.httpservice.utils;

import java.net.FileNameMap;
import java.net.URLConnection;

import okhttp3.MediaType;

/**
 * 根据文件名猜测MIME类型。
 */
public class ZTMime {

    private static final String DEFAULT_MIME = "application/octet-stream";

    public static MediaType guessMimeType(String fileName) {
        String contentType = null;
        try {
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            contentType = fileNameMap.getContentTypeFor(fileName);
        } catch (Throwable ignored) {
        }
        // Text that does not parse as a media type also falls back, so the result is never null.
        MediaType type = contentType == null ? null : MediaType.parse(contentType);
        return type != null ? type : MediaType.parse(DEFAULT_MIME);
    }
}
