package com.quadania.mobileappsdk.xgplugin;

import android.content.Context;
import android.os.Looper;

import com.quadania.backend.Recorded;
import com.quadania.example.GameActivity;
import com.quadania.mobileappsdk.PluginTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends PluginTestBase {

    /**
     * The Robolectric application serves as the Context for the package name and for sending
     * broadcasts to the app's receiver.
     */
    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void initRegistersPushAndTellsTheGame() throws Exception {
        launch();
        // Launch alone must start registration: the first result under 81 is awaited without any
        // further call.
        JSONObject init = awaitWhat(81, 1);
        assertEquals("XGPushInit", init.getString("type"));
        JSONObject msg = init.getJSONObject("msg");
        assertEquals(0, msg.getInt("errCode"));
        assertEquals("", msg.getString("errMsg"));
        String token = msg.getString("deviceToken");
        assertEquals(XGPushManager.getToken(), token);

        // Registration is gated on /push/conf, so its parameters are checked on the first such
        // request.
        Recorded conf = server.requests("/push/conf").get(0);
        assertEquals(GameActivity.GAME_ID, conf.param("game_id"));
        assertEquals("1", conf.param("channel_id"));
        assertEquals(app().getPackageName(), conf.param("package"));
        // The token the game was handed must also reach /push/reg, which ties the server record to
        // this device.
        Recorded reg = awaitRequest("/push/reg", "token", token);
        assertEquals(GameActivity.GAME_ID, reg.param("game_id"));
        assertEquals("android", reg.param("os"));
        // then the game id is set as the tag, at the push SDK and at the server
        assertEquals(token, awaitRequest("/push/set-tag", "tag", GameActivity.GAME_ID).param("token"));
        assertTrue(XGPushManager.getTags().contains(GameActivity.GAME_ID));
        // No login happened in this test, so no account may be bound yet.
        assertTrue(server.requests("/push/bind-account").isEmpty());
    }

    @Test
    public void accountBoundAfterLoginOnceRegistered() throws Exception {
        // no push config for the game: registration does not start, the game hears nothing
        server.setPushConfRefused(true);
        launch();
        awaitRequest("/push/conf", null, null);
        String openid = login("push1");
        // The idle gives a wrongly started registration or binding time to show up before the
        // absence checks below.
        idleFor(300);
        assertTrue(server.requests("/push/reg").isEmpty());
        assertTrue(server.requests("/push/bind-account").isEmpty());
        assertEquals(0, count(81));

        // registered later: the logged-in account is bound with the new token, and the tag set
        server.setPushConfRefused(false);
        // Registration is restarted directly through the plugin, with the game id as an int and
        // channel 1, the same values /push/conf is queried with.
        XGPush.getInstance().registerPush(Integer.parseInt(GameActivity.GAME_ID), 1);
        String token = awaitWhat(81, 1).getJSONObject("msg").getString("deviceToken");
        // The openid has to be kept from the earlier login, because no token existed then to bind
        // it with.
        assertEquals(token, awaitRequest("/push/bind-account", "openid", openid).param("token"));
        awaitRequest("/push/set-tag", "tag", GameActivity.GAME_ID);

        // a later login binds its account at once
        String second = login("push2");
        assertEquals(token, awaitRequest("/push/bind-account", "openid", second).param("token"));
    }

    @Test
    public void localNotificationShownAtItsTime() throws Exception {
        launch();
        awaitWhat(81, 1);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("msgId", "7001");
        extra.put("title", "体力已满");
        extra.put("content", "快回来战斗吧");
        // The formats match what dueTime parses: yyyyMMdd for the date and integers for hour and
        // minute. They are zero-padded so that the getters compare equal to the map values.
        extra.put("date", new SimpleDateFormat("yyyyMMdd", Locale.US).format(at.getTime()));
        extra.put("hour", String.format(Locale.US, "%02d", at.get(Calendar.HOUR_OF_DAY)));
        extra.put("minute", String.format(Locale.US, "%02d", at.get(Calendar.MINUTE)));
        extra.put("customContent", "{\"page\":\"camp\"}");
        IZTLibBase.getInstance().bindLocalNotification(extra);
        List<XGLocalMessage> waiting = XGPushManager.getLocalNotifications();
        assertEquals(1, waiting.size());
        assertEquals(7001L, waiting.get(0).getMsgId());
        assertEquals(extra.get("hour"), waiting.get(0).getHour());
        assertEquals(extra.get("minute"), waiting.get(0).getMin());
        // A short idle must not show it early, so there is no result under 97 yet.
        idleFor(200);
        assertEquals(0, count(97));

        // Three minutes of looper time is more than the delay of at most two minutes posted with
        // postDelayed, so the show task runs and broadcasts the showed result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        JSONObject shown = awaitWhat(97, 1);
        assertEquals(1, shown.getInt("type"));
        assertEquals(7001L, shown.getLong("msgId"));
        assertEquals("体力已满", shown.getString("title"));
        assertEquals("快回来战斗吧", shown.getString("content"));
        assertEquals("camp", new JSONObject(shown.getString("customContent")).getString("page"));
        // A shown local notification is receipted with recv_type 1 under its own id, the same as a
        // pushed notification that is shown.
        assertEquals("1", awaitRequest("/push/recv-upload", "push_id", "7001").param("recv_type"));

        // an id that is no number, no time and custom content that is no JSON: added without them, shown now
        extra.clear();
        extra.put("msgId", "abc");
        extra.put("title", "签到提醒");
        extra.put("customContent", "not json");
        IZTLibBase.getInstance().bindLocalNotification(extra);
        // With no date, hour or minute, dueTime gives now and the delay is 0, so the second result
        // under 97 arrives without advancing the looper.
        shown = awaitWhat(97, 2);
        assertEquals("签到提醒", shown.getString("title"));
        assertTrue(shown.getLong("msgId") != 7001L);
        assertFalse(shown.has("customContent"));
        assertEquals("", shown.optString("content"));
    }

    @Test
    public void receivedMessagesReachTheGameAndTheServer() throws Exception {
        launch();
        String token = awaitWhat(81, 1).getJSONObject("msg").getString("deviceToken");
        app().sendBroadcast(XGPushBaseReceiver.messageIntent(app(),
                new XGPushShowedResult(8101L, "活动开启", "限时活动", "{\"a\":1}", GameActivity.class.getName(), 1)));
        JSONObject shown = result(97).json;
        assertEquals(1, shown.getInt("type"));
        assertEquals(8101L, shown.getLong("msgId"));
        assertEquals("活动开启", shown.getString("title"));
        assertEquals("限时活动", shown.getString("content"));
        // Here the custom content is the broadcast's own string with no map round trip, so it is
        // compared as exact text.
        assertEquals("{\"a\":1}", shown.getString("customContent"));
        Recorded receipt = awaitRequest("/push/recv-upload", "push_id", "8101");
        assertEquals("1", receipt.param("recv_type"));
        // The receipt carries the registered token, which is why the test first awaits the
        // registration result.
        assertEquals(token, receipt.param("token"));

        // XGPushTextMessage carries no message id, so this one is receipted under push_id 0.
        app().sendBroadcast(XGPushBaseReceiver.messageIntent(app(), new XGPushTextMessage("公告", "服务器维护", "{}")));
        JSONObject text = result(97).json;
        assertEquals(2, text.getInt("type"));
        assertEquals("公告", text.getString("title"));
        assertEquals("服务器维护", text.getString("content"));
        assertEquals("3", awaitRequest("/push/recv-upload", "push_id", "0").param("recv_type"));

        // a click: only the receipt; a cleared notification: nothing
        app().sendBroadcast(XGPushBaseReceiver.messageIntent(app(), new XGPushClickedResult(8101L,
                XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, "活动开启", "限时活动", "{\"a\":1}")));
        // The click is matched by recv_type 2 only; its push_id is not checked here.
        awaitRequest("/push/recv-upload", "recv_type", "2");
        app().sendBroadcast(XGPushBaseReceiver.messageIntent(app(), new XGPushClickedResult(8102L,
                XGPushClickedResult.NOTIFACTION_DELETED_TYPE, "t", "c", null)));
        // The totals after idling are two results under 97 (showed and text) and three receipts
        // (showed, text and click), so the cleared 8102 produced neither.
        idleFor(300);
        assertEquals(2, count(97));
        assertEquals(3, server.requests("/push/recv-upload").size());
    }

}
