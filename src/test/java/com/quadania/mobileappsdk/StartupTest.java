/*
 * Checks that SDK init sends its startup request and its 8001 reports to the local test server. It
 * also checks the certificate step after startup in three cases. A full download stores the file
 * and its expiry, a cut download keeps the certificate in use, and cer_close 1 turns the check
 * off. Each test polls the server's records with waitFor, since the requests run off the main
 * thread.
 */
package com.quadania.mobileappsdk;

import android.content.Context;

import com.quadania.backend.Recorded;
import com.quadania.example.GameActivity;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.https.ZTCerDownload;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 3 job 5: init sends its startup request and its 8001 report to the stand-in; the startup's certificate step. */
public class StartupTest extends SdkTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Whether the stand-in received an 8001 report of this SDK call (ga_func). */
    private boolean reported(String func) {
        // Scans every accepted data event, matching type 8001 and the exact text "ga_func":"func"
        // inside extra_data. The match therefore depends on that JSON being written without
        // spaces.
        for (Map<String, String> e : server.dataEvents()) {
            if ("8001".equals(e.get("event_type")) && e.get("extra_data").contains("\"ga_func\":\"" + func + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initSendsStartupAnd8001AndKeepsTrustAfterCertificateDownload() throws Exception {
        launch();
        // Waits for both the init report and a stored expiry, so the asserts below run after the
        // certificate step has stored it.
        waitFor(() -> reported("1") && ZTCerDownload.getCerExp(app).length() > 0);
        List<Recorded> startup = server.requests("/sdk-plugins/game/startup");
        assertEquals(1, startup.size());
        assertEquals(GameActivity.GAME_ID, startup.get(0).param("game_id"));
        assertEquals("android", startup.get(0).param("os_type"));
        assertFalse(startup.get(0).param("device_udid").isEmpty());
        // The stored expiry must equal cer_exp taken from the data object of the startup answer.
        String cerExp = new JSONObject(startup.get(0).response).getJSONObject("data").getString("cer_exp");
        assertEquals(cerExp, ZTCerDownload.getCerExp(app));
        assertEquals(1, server.requests("/sdk-plugins/server_sdk_example_com.cer").size());
        assertTrue(ZTCerDownload.isUseDownloadCer(app));
        // The downloaded bytes equal the certificate installed at setup, and the flag to use the
        // downloaded file is still on.
        assertArrayEquals(server.certificate(), Files.readAllBytes(new File(app.getFilesDir(), ZTCerDownload.cerFileName).toPath()));
        // requests after the download still trust the stand-in
        IZTLibBase.getInstance().isLogined();
        // A report for the next SDK call arriving shows that the HTTP client still accepts the
        // server after the certificate file was rewritten.
        waitFor(() -> reported("2"));
    }

    @Test
    public void certificateDownloadCutMidwayKeepsTheOneInUse() throws Exception {
        // The server cuts the certificate download partway through.
        server.setCertificateCut(true);
        launch();
        // Waits for the certificate request and then for no call running on the shared HTTP
        // client, so the cut download has ended before the file is read.
        waitFor(() -> !server.requests("/sdk-plugins/server_sdk_example_com.cer").isEmpty()
                && ZTHttpService.getHttpClient(null).dispatcher().runningCallsCount() == 0);
        // The file still holds the bytes stored at setup, the flag stays on and no expiry is
        // stored, so the failed download changed nothing.
        assertArrayEquals(server.certificate(), Files.readAllBytes(new File(app.getFilesDir(), ZTCerDownload.cerFileName).toPath()));
        assertTrue(ZTCerDownload.isUseDownloadCer(app));
        assertEquals("", ZTCerDownload.getCerExp(app));
    }

    @Test
    public void cerClose1TurnsTheDownloadedCertificateOff() throws Exception {
        // With cer_close 1 in the startup answer, the static validity switch goes off and no
        // certificate is requested.
        server.setStartupValue("cer_close", "1");
        try {
            launch();
            waitFor(() -> !ZTCerDownload.ISOPENCERVALIDITY);
            assertTrue(server.requests("/sdk-plugins/server_sdk_example_com.cer").isEmpty());
        } finally {
            // ISOPENCERVALIDITY is static, so it is restored even when an assertion fails;
            // otherwise later tests would run with the check off.
            ZTCerDownload.ISOPENCERVALIDITY = true;
        }
    }
}
