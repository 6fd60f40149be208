/*
 * Seeds the SDK's stored settings so it talks only to the local test server. It writes the server
 * list JSON under the server-list key and copies the server's certificate bytes into the SDK's
 * certificate file. Only then does it turn on use of that file.
 */
package com.quadania.example;

import android.content.Context;

import com.quadania.backend.StandInServer;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.https.ZTCerDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The two settings the SDK already has, pointed at the backend stand-in on this machine (applied before
 * IZTLibBase.newInstance): the stored server list maps every host the SDK requests to 127.0.0.1, and the
 * stand-in's certificate is stored as the SDK's downloaded certificate.
 */
public final class Settings {
    private Settings() {
    }

    public static void apply(Context ctx, StandInServer server) throws IOException {
        ZTSharedPrefs.putPair(ctx, "server_list_spkey", server.serverListJson());
        // The certificate file is written before the flag at the end is set, so within this call
        // the flag is never on while the file is missing.
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), ZTCerDownload.cerFileName))) {
            out.write(server.certificate());
        }
        ZTSharedPrefs.putPair(ctx, "ISUSEDOWNLOADCER", true);
    }
}
